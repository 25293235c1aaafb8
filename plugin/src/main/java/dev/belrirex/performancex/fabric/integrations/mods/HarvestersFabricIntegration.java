/*
 * Gates enabling on a single class loading. The config is forwarded to the base constructor, and
 * id() returns the constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class HarvestersFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: harvestersfab */
    public static final String ID = "harvestersfab";

    public HarvestersFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // The class is initialized when found. Otherwise ClassNotFoundException propagates from
        // tryEnable.
        Class.forName("com.harvesters.HarvestersMod");
    }
}
