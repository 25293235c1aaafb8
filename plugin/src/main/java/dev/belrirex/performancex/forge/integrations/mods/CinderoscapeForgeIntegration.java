package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class CinderoscapeForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "cinderscape";
    private final ForgeConfig config;
    private boolean loaded = false;

    public CinderoscapeForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "cinderscape"; }

    /**
     * loaded follows the "enabled" key, defaulting to true. It is set after Class.forName, so a
     * missing mod class throws before loaded is assigned.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("com.aetherteam.cinderscape.Cinderscape");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.cinderscape.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override public boolean isLoaded() { return loaded; }
}
