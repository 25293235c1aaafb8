/*
 * Integration for the Endless End mod. tryEnable confirms the mod's main class is loadable and
 * then stores the configured enabled flag, which isLoaded exposes and disable sets back to false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class EndlessEndForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "endlessend";

    private final ForgeConfig config;
    private boolean loaded = false;

    public EndlessEndForgeIntegration(ForgeConfig config) {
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

    /**
     * Requires the mod's main class first, then sets loaded from config. Absence surfaces as
     * ClassNotFoundException.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        Class.forName("com.endlessend.EndlessEnd");
        // The per-integration section, if integrationConfig returns one, overrides the global
        // integrations.endlessend.enabled key; both reads pass true as default.
        loaded = modConfig != null ? modConfig.getBoolean("enabled", true) : config.getBoolean("integrations.endlessend.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
