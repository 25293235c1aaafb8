/*
 * Recognition-only integration with a fixed identifier and a class-presence probe; it reads no
 * settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Addition | Recognition integration for Ruins.
 *
 */
public final class RuinsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "ruinsfab";

    public RuinsFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override 
    public String id() { 
        return ID; 
    }

    @Override
    public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException when the class is not on the classpath, which makes
        // tryEnable fail.
        Class.forName("atomicstryker.ruins.common.Ruins"); 
    }
}
