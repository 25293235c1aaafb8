/*
 * Gates the integration on one class being loadable. The config is handed to the base class
 * unchanged, and id() returns the constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class FarmersDelightFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: farmersdelightfab */
    public static final String ID = "farmersdelightfab";

    public FarmersDelightFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Loading the class also initializes it. If it is not found, ClassNotFoundException
        // propagates out of tryEnable.
        Class.forName("vectorwing.farmersdelight.FarmersDelight");
    }
}
