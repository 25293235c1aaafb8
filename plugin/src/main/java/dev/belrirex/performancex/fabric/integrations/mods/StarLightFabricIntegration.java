/*
 * Recognition-only integration with a constant identifier; enabling only checks that one class
 * loads.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Addition | Recognition integration for Starlight.
 *
 */
public final class StarLightFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "starlightfab";

    public StarLightFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override 
    public String id() { 
        return ID; 
    }

    @Override
    public void tryEnable() throws Throwable {
        // Loading initializes the class as well, so its static initializers run when the probe
        // succeeds.
        Class.forName("ca.spottedleaf.starlight.Starlight"); 
    }
}
