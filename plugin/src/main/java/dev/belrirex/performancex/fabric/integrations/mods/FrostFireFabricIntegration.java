/*
 * Enables only if one class can be loaded. The constructor forwards the config to the base class,
 * and id() returns the constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class FrostFireFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: frostfirefab */
    public static final String ID = "frostfirefab";

    public FrostFireFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Loading runs static initialization. A missing class makes tryEnable throw
        // ClassNotFoundException.
        Class.forName("dev.lyclops.frostfire.FrostFire");
    }
}
