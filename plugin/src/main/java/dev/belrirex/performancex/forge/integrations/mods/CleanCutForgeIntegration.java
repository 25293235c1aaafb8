/*
 * Tracks whether the cleancut integration is active. tryEnable checks for the mod's main class and
 * then reads the enabled switch. disable clears the switch, and isLoaded reports it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CleanCutForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "cleancut";
    private final ForgeConfig config;
    /**
     * Starts false and stays false when the class lookup throws. A successful tryEnable sets it
     * from config, where a missing key means true.
     */
    private boolean loaded = false;

    public CleanCutForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "cleancut"; }

    /**
     * A missing setting counts as enabled. loaded is assigned after the class lookup, so it stays
     * false if Class.forName throws.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("com.illusivesoulworks.cleancut.CleanCut");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.cleancut.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override public boolean isLoaded() { return loaded; }
}
