/*
 * Recognition-only integration: a fixed identifier plus a presence probe, with no settings read
 * and no state kept.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Addition | Recognition integration for Roots Classic.
 *
 */
public final class RootsClassicFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "rootsclassicfab";

    public RootsClassicFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override 
    public String id() { 
        return ID; 
    }

    @Override
    public void tryEnable() throws Throwable {
        // Any exception thrown here leaves tryEnable failed, for example ClassNotFoundException
        // when the class is absent.
        Class.forName("com.codetaylor.mc.roots.Roots"); 
    }
}
