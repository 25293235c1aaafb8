/*
 * Detects one class at enable time. The constructor forwards the config to the base class, and
 * id() returns the constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class ImmersiveNPCsFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: immersivenpc_fab */
    public static final String ID = "immersivenpc_fab";

    public ImmersiveNPCsFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // The class is initialized on load. Its absence makes tryEnable throw
        // ClassNotFoundException.
        Class.forName("com.immersivenpc.ImmersiveNPCs");
    }
}
