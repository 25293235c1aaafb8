/*
 * Gates the integration on a single class being loadable, with no state of its own. The config is
 * passed to the base class, and id() returns the constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class ImmersiveEngineeringFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: immersiveengineering */
    public static final String ID = "immersiveengineering";

    public ImmersiveEngineeringFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Class.forName runs static initialization. If the class is not found,
        // ClassNotFoundException leaves tryEnable.
        Class.forName("blusunrize.immersiveengineering.ImmersiveEngineering");
    }
}
