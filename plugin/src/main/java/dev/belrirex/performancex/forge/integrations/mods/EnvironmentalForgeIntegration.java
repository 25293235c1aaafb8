/*
 * Integration for the Environmental mod: tryEnable probes the mod's main class and then records
 * the configured enabled flag, exposed by isLoaded and cleared by disable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class EnvironmentalForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "environmental";

    private final ForgeConfig config;
    private boolean loaded = false;

    public EnvironmentalForgeIntegration(ForgeConfig config) {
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
     * Config is read after the probe. A missing mod class ends this method with
     * ClassNotFoundException.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        Class.forName("com.team_abnormals.environmental.core.Environmental");
        // A per-integration section takes priority over the global
        // integrations.environmental.enabled key; true is the default either way.
        loaded = modConfig != null ? modConfig.getBoolean("enabled", true) : config.getBoolean("integrations.environmental.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        // Cleared after super.disable so a later isLoaded check reports false until tryEnable
        // succeeds again.
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }
}
