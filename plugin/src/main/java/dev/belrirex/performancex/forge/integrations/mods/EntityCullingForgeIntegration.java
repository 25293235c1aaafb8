/*
 * Integration for the Entity Culling mod. tryEnable loads the mod's main class and then stores the
 * configured enabled flag, which isLoaded returns and disable resets after delegating to the base
 * class.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class EntityCullingForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "entityculling";

    private final ForgeConfig config;
    private boolean loaded = false;

    public EntityCullingForgeIntegration(ForgeConfig config) {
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
     * Probes for the mod, then reads the enabled flag. On success, Class.forName runs the class's
     * static initialization.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig modConfig = integrationConfig();
        Class.forName("tr.com.mgazul.entityculling.EntityCulling");
        // Only reached when the probe succeeded; reads the per-integration section if present,
        // else the global integrations.entityculling.enabled key, defaulting to true.
        loaded = modConfig != null ? modConfig.getBoolean("enabled", true) : config.getBoolean("integrations.entityculling.enabled", true);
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
