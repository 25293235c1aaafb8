/*
 * Recognition-only integration: a fixed identifier and a class-load probe, with nothing
 * configurable.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Addition | Recognition integration for Spice of Life.
 *
 */
public final class SpiceOfLifeFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "spiceoflifefab";

    public SpiceOfLifeFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override 
    public String id() { 
        return ID; 
    }

    @Override
    public void tryEnable() throws Throwable {
        // A failed load throws ClassNotFoundException out of tryEnable; no fields exist that could
        // be left partly set.
        Class.forName("squeek502.spiceoflife.SpiceOfLife"); 
    }
}
