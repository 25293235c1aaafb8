/*
 * Hooks into Autumnity: tryEnable loads the mod's core class as a presence check and then decides
 * loaded from config, so isLoaded is true only after a successful probe with enabled not set to
 * false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class AutumnityForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "autumnity";

    private final ForgeConfig config;
    private boolean loaded = false;

    public AutumnityForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "autumnity"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Runs before the config read; a failed lookup throws out of tryEnable and leaves loaded
        // unchanged.
        Class.forName("com.team_abnormals.autumnity.core.Autumnity");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.autumnity.enabled", true);
    }

    @Override public void disable() {
        super.disable();
        loaded = false;
    }

    @Override public boolean isLoaded() { return loaded; }
}
