/*
 * Detects one mod by loading its main class and records whether the integration is enabled. The
 * flag is written only by tryEnable and disable and read through isLoaded.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Integration for Silent Gears.
 */
public final class SilentGearsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "silentgear";
    /**
     * Root config, used for the enabled lookup when integrationConfig() returns null.
     */
    private final ForgeConfig config;

    private boolean loaded = false;

    public SilentGearsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() {
        return "silentgear";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Throws when the mod is absent, which skips the flag assignment.
        Class.forName("net.silentchaos512.gear.SilentGear");
        // The root path is keyed by ID, "silentgear". The class name differs from it, so the key
        // must use the ID's spelling.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.silentgear.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
