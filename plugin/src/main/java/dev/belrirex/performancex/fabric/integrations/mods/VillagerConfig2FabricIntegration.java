/*
 * Reads a coordinate_villager_ai_throttle flag from this integration's config section, then checks
 * that the target mod's main class loads; coordinateVillagerAiThrottle() exposes the flag.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * VillagerConfig 2 Fabric — Config API for villagers.
 */
public final class VillagerConfig2FabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "villagerconfig";

    /**
     * Stays false until tryEnable runs; volatile, so other threads see the assigned value.
     */
    private volatile boolean coordinateVillagerAiThrottle = false;

    public VillagerConfig2FabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig cfg = integrationConfig();
        // Example: a null section gives true; a section whose key is false gives false.
        this.coordinateVillagerAiThrottle = cfg == null
            || cfg.getBoolean("coordinate_villager_ai_throttle", true);
        // Runs after the flag is assigned, so the flag keeps its value even if
        // ClassNotFoundException is thrown here.
        Class.forName("me.drex.villagerconfig.VillagerConfig");
    }

    public boolean coordinateVillagerAiThrottle() { return coordinateVillagerAiThrottle; }
}
