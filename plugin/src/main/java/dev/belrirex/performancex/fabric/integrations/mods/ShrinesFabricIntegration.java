/*
 * Recognition-only integration with no fields beyond its identifier; enabling only checks that a
 * class exists.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Addition | Recognition integration for Shrines.
 *
 */
public final class ShrinesFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "shrinesfab";

    public ShrinesFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override 
    public String id() { 
        return ID; 
    }

    @Override
    public void tryEnable() throws Throwable {
        // No state is touched before the probe, so a failure here leaves the object exactly as it
        // was constructed.
        Class.forName("com.github.itheos.shrines.Shrines"); 
    }
}
