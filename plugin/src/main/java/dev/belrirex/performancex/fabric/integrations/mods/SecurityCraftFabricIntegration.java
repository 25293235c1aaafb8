/*
 * Recognition-only integration: it carries no state and enables only if the probed class can be
 * loaded.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Addition | Recognition integration for SecurityCraft.
 *
 */
public final class SecurityCraftFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "securitycraft";

    public SecurityCraftFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override 
    public String id() { 
        return ID; 
    }

    @Override
    public void tryEnable() throws Throwable {
        // The name resolves through the class loader that defined this integration; if resolution
        // fails, ClassNotFoundException propagates.
        Class.forName("net.geforcemods.securitycraft.SecurityCraft"); 
    }
}
