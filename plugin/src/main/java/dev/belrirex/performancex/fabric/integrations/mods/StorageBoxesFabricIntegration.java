/*
 * Recognition-only integration with a constant identifier and a class-presence check, with no
 * settings read.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Addition | Recognition integration for Storage Boxes.
 *
 */
public final class StorageBoxesFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "storageboxesfab";

    public StorageBoxesFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override 
    public String id() { 
        return ID; 
    }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class throws ClassNotFoundException, so tryEnable fails without touching any
        // state.
        Class.forName("de.maxhenkel.storage.StorageBoxes"); 
    }
}
