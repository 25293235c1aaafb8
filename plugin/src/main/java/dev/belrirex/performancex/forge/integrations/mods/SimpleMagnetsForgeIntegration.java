/*
 * Confirms one mod's entry class is loadable and records whether the integration is enabled. The
 * flag is set in tryEnable, cleared in disable, and reported by isLoaded.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Integration for SimpleMagnets.
 */
public final class SimpleMagnetsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "simplemagnets";
    /**
     * Root config, the fallback when no per-integration section exists.
     */
    private final ForgeConfig config;

    private boolean loaded = false;

    public SimpleMagnetsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() {
        return "simplemagnets";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // A missing class throws and leaves loaded false.
        Class.forName("com.github.alexthe666.simplemagnets.SimpleMagnets");
        // Defaults to true when the key is absent in whichever config is consulted.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.simplemagnets.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
