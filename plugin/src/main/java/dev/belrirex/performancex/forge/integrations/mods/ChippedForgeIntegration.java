/*
 * Tracks whether the chipped integration is active. tryEnable checks for the mod's main class and
 * then reads the enabled switch from the integration section or from the full key. disable clears
 * the switch, and isLoaded reports it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ChippedForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "chipped";
    private final ForgeConfig config;
    /**
     * Starts false, becomes the config value only after a successful class lookup, and is reset by
     * disable.
     */
    private boolean loaded = false;

    public ChippedForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "chipped"; }

    /**
     * Config is read after the class check, so loaded is not set if Class.forName throws. A
     * missing key counts as enabled.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("team.chisel.chipped.Chipped");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.chipped.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override public boolean isLoaded() { return loaded; }
}
