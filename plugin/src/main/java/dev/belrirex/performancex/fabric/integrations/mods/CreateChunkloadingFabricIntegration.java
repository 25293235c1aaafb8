/*
 * Confirms the mod is present by loading a single class; tryEnable has no other effect.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Integration for Create Chunkloading (Fab).
 */

public final class CreateChunkloadingFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "create_chunkloading_fab";

    public CreateChunkloadingFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Only this class name is checked; if it fails to resolve, ClassNotFoundException reaches
        // the caller.
        Class.forName("com.mrh0.createchunkloading.CreateChunkloading");
    }
}
