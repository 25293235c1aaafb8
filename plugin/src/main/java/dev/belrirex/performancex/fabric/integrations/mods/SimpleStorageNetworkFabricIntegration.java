/*
 * Recognition-only integration: a constant identifier and a single class probe, with no settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Addition | Recognition integration for Simple Storage Network.
 *
 */
public final class SimpleStorageNetworkFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "simplestoragefab";

    public SimpleStorageNetworkFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override 
    public String id() { 
        return ID; 
    }

    @Override
    public void tryEnable() throws Throwable {
        // This probe shares its package with the storagenetwork integration's probe but names a
        // different class, so each integration succeeds or fails on its own.
        Class.forName("com.lothrazar.storagenetwork.SimpleStorageNetwork"); 
    }
}
