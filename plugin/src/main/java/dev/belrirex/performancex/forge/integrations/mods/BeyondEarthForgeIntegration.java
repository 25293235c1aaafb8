/*
 * Enables the Beyond Earth integration when the mod is installed: tryEnable loads its main class,
 * then reads the enabled flag into loaded for isLoaded until disable resets it.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class BeyondEarthForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "beyondearth";

    private final ForgeConfig config;
    private boolean loaded = false;

    public BeyondEarthForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "beyondearth"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Throws ClassNotFoundException when the mod is not installed, so the config line below is
        // skipped.
        Class.forName("io.github.mrmeepz.beyondearth.BeyondEarth");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.beyondearth.enabled", true);
    }

    @Override public void disable() {
        super.disable();
        loaded = false;
    }

    @Override public boolean isLoaded() { return loaded; }
}
