/*
 * Recognition-only integration with a constant identifier; tryEnable succeeds only if the probed
 * class loads.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Addition | Recognition integration for Sophisticated Backpacks.
 *
 */
public final class SophisticatedBackpacksFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "sophisticatedbackpacks";

    public SophisticatedBackpacksFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override 
    public String id() { 
        return ID; 
    }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class throws ClassNotFoundException here; nothing is configured before or
        // after the probe.
        Class.forName("net.p3pp3rf1y.sophisticatedbackpacks.SophisticatedBackpacks"); 
    }
}
