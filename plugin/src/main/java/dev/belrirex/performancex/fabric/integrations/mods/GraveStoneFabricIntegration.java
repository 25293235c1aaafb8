/*
 * Enables only if one class loads. The constructor passes the config to the base class, and id()
 * returns the constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class GraveStoneFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: gravestone */
    public static final String ID = "gravestone";

    public GraveStoneFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Loading initializes the class. When it is absent, tryEnable throws
        // ClassNotFoundException.
        Class.forName("com.b1n_ry.yigd.YigdMod");
    }
}
