/*
 * Gates enabling on a single class being loadable. The config goes to the base constructor, and
 * id() yields the fixed constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class FerriteCoreFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: ferritecorefab */
    public static final String ID = "ferritecorefab";

    public FerriteCoreFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // The class is initialized on load. Its absence ends tryEnable with
        // ClassNotFoundException.
        Class.forName("me.jellysquid.mods.ferritecore.FerriteCore");
    }
}
