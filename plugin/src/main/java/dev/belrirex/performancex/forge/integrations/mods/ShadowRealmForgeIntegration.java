/*
 * Confirms that a mod's main class is loadable and stores whether the integration is enabled. The
 * flag changes only in tryEnable and disable and is read back through isLoaded.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/**
 * Integration for ShadowRealm.
 */
public final class ShadowRealmForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "shadowrealm";
    /**
     * Fallback source for the enabled flag when integrationConfig() is null.
     */
    private final ForgeConfig config;

    private boolean loaded = false;

    public ShadowRealmForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() {
        return "shadowrealm";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // Throwing here keeps loaded false.
        Class.forName("com.shadowrealm.ShadowRealm");
        // Missing keys default to true. Setting enabled=false keeps the integration off even when
        // the mod is present.
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.shadowrealm.enabled", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
    }

    @Override
    public boolean isLoaded() { return loaded; }
}
