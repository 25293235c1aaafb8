/*
 * Recognition-only integration: id() returns a constant, and tryEnable succeeds only if the named
 * class loads.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Addition | Recognition integration for Sandwichable.
 *
 */
public final class SandwichableFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "sandwichablefab";

    public SandwichableFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override 
    public String id() { 
        return ID; 
    }

    @Override
    public void tryEnable() throws Throwable {
        // Loading also runs the class's static initializers, because this one-argument overload of
        // Class.forName initializes the class.
        Class.forName("uwu.lopyluna.sandwichable.Sandwichable"); 
    }
}
