/*
 * Recognition-only integration with a constant identifier and a presence probe that reads no
 * settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Addition | Recognition integration for Space Race.
 * internal id: spacerace_fab
 *
 */
public final class SpaceRaceFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "spacerace_fab";

    public SpaceRaceFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override 
    public String id() { 
        return ID; 
    }

    @Override
    public void tryEnable() throws Throwable {
        // If this class is missing, ClassNotFoundException propagates from tryEnable; otherwise
        // enabling completes with no further work.
        Class.forName("com.spacerace.SpaceRaceMod"); 
    }
}
