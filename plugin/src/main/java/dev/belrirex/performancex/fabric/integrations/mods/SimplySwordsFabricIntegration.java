/*
 * Recognition-only integration with a fixed identifier; enabling consists solely of loading one
 * class.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Addition | Recognition integration for Simply Swords.
 *
 */
public final class SimplySwordsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "simplyswords";

    public SimplySwordsFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override 
    public String id() { 
        return ID; 
    }

    @Override
    public void tryEnable() throws Throwable {
        // If the class cannot be found, ClassNotFoundException leaves this method and enabling
        // fails; no other state is involved.
        Class.forName("net.sweenus.simplyswords.SimplySwords"); 
    }
}
