/*
 * Recognition-only integration with a constant identifier and a presence probe, with no settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Addition | Recognition integration for Storage Network.
 *
 */
public final class StorageNetworkFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "storagenetwork";

    public StorageNetworkFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override 
    public String id() { 
        return ID; 
    }

    @Override
    public void tryEnable() throws Throwable {
        // This probe names a different class in the same package as the simplestoragefab probe, so
        // the two integrations are detected independently.
        Class.forName("com.lothrazar.storagenetwork.StorageNetworkMod"); 
    }
}
