/*
 * Reads one boolean setting in tryEnable, confirms that the client class loads, and logs. disable
 * resets the flag to true, matching its initial value.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

import java.util.logging.Logger;

public final class SodiumFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "sodium";
    private static final Logger LOGGER = Logger.getLogger("PerformanceX");

    /**
     * Root config, kept for the full-path lookup used when integrationConfig() returns null.
     */
    private final FabricConfig config;

    private boolean coordinateRenderEntityCulling = true;

    public SodiumFabricIntegration(FabricConfig config) {
        super(config);
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig ic = integrationConfig();
        // The setting is assigned before the class probe, so if the probe throws, the value that
        // was read stays in place.
        coordinateRenderEntityCulling = ic != null 
            ? ic.getBoolean("coordinate_render_entity_culling", true)
            : config.getBoolean("integrations.sodium.coordinate_render_entity_culling", true);

        // Confirm Sodium is actually installed
        Class.forName("me.jellysquid.mods.sodium.client.SodiumClientMod");
        // Reached only when Class.forName succeeded, so the message marks a completed enable.
        LOGGER.info("[PerformanceX] Sodium integration enabled.");
    }

    @Override
    public void disable() {
        super.disable();
        coordinateRenderEntityCulling = true;
    }

    public boolean coordinateRenderEntityCulling() { return coordinateRenderEntityCulling; }
}
