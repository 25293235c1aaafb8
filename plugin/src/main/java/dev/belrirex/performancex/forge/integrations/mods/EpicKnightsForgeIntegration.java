/*
 * Integration for Epic Knights. After the mod's main class loads, tryEnable reads the enabled flag
 * and a knight-entity protection flag from config. Accessors expose both, and disable sets both
 * back to false after the base class's teardown.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class EpicKnightsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "epicknights";

    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * False until a successful tryEnable, even though the configured default is true.
     */
    private boolean protectKnightEntities = false;

    public EpicKnightsForgeIntegration(ForgeConfig config) {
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
        Class.forName("com.michaelandmason.epicknights.EpicKnights");
        loaded = modConfig != null ? modConfig.getBoolean("enabled", true) : config.getBoolean("integrations.epicknights.enabled", true);
        // Per-integration section first, else the global
        // integrations.epicknights.protect_knight_entities key.
        protectKnightEntities = modConfig != null ? modConfig.getBoolean("protect_knight_entities", true) : config.getBoolean("integrations.epicknights.protect_knight_entities", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        protectKnightEntities = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public boolean protectKnightEntities() {
        return protectKnightEntities;
    }
}
