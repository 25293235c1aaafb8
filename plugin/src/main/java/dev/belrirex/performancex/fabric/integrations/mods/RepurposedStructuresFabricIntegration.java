/*
 * Recognition-only integration with no settings: it reports a fixed identifier and enables only
 * when the probed class can be loaded.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Addition | Recognition integration for Repurposed Structures.
 *
 */
public final class RepurposedStructuresFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "repurposedstructuresfab";

    public RepurposedStructuresFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override 
    public String id() { 
        return ID; 
    }

    @Override
    public void tryEnable() throws Throwable {
        // Class.forName loads and initializes the class; when it is absent, the
        // ClassNotFoundException escapes tryEnable to the caller.
        Class.forName("com.telepathicgrunt.repurposedstructures.RepurposedStructures");
    }
}
