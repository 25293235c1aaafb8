/*
 * Reads a defer_terrain_entities_on_lag flag from this integration's config section, then checks
 * that one class of the target mod loads; deferTerrainEntitiesOnLag() returns the flag.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Tectonic Fabric — Biome/world-gen.
 */
public final class TectonicFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "tectonic";

    /**
     * Stays false until tryEnable runs; volatile, so other threads see the written value.
     */
    private volatile boolean deferTerrainEntitiesOnLag = false;

    public TectonicFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig cfg = integrationConfig();
        // Example: no section gives true; a section without the key also gives true.
        this.deferTerrainEntitiesOnLag = cfg == null || cfg.getBoolean("defer_terrain_entities_on_lag", true);
        // The flag is already assigned here, so it keeps its value even when this lookup throws
        // ClassNotFoundException.
        Class.forName("com.terraformersmc.biolith.api.biome.BiolithFittingOptions");
    }

    public boolean deferTerrainEntitiesOnLag() { return deferTerrainEntitiesOnLag; }
}
