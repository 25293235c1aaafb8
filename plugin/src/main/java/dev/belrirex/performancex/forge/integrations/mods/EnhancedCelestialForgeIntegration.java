/*
 * Integration for Enhanced Celestials. Once the mod's main class is found, tryEnable reads whether
 * the integration is enabled and whether celestial entities are protected. Both flags are exposed
 * through accessors and reset to false by disable after the base class's teardown.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class EnhancedCelestialForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "enhancedcelestials";

    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * Starts false and only takes its configured value, default true, after a successful
     * tryEnable.
     */
    private boolean protectCelestialEntities = false;

    public EnhancedCelestialForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        // Probed before the config reads. Throws ClassNotFoundException if the mod is absent.
        Class.forName("com.corgi.enhancedcelestials.EnhancedCelestials");
        loaded = modConfig != null ? modConfig.getBoolean("enabled", true) : config.getBoolean("integrations.enhancedcelestials.enabled", true);
        // Per-integration section first, otherwise the global
        // integrations.enhancedcelestials.protect_celestial_entities key.
        protectCelestialEntities = modConfig != null ? modConfig.getBoolean("protect_celestial_entities", true) : config.getBoolean("integrations.enhancedcelestials.protect_celestial_entities", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        protectCelestialEntities = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean protectCelestialEntities() {
        return protectCelestialEntities;
    }
}
