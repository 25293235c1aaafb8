/*
 * Recognition-only integration: the identifier is a constant, and enabling is a single class-load
 * probe.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Addition | Recognition integration for Storage Drawers.
 *
 */
public final class StorageDrawersFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "storagedrawers_fab";

    public StorageDrawersFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override 
    public String id() { 
        return ID; 
    }

    @Override
    public void tryEnable() throws Throwable {
        // Succeeds only if this exact fully qualified name resolves; otherwise
        // ClassNotFoundException propagates from tryEnable.
        Class.forName("com.jaquadro.minecraft.storagedrawers.StorageDrawers"); 
    }
}
