/*
 * Enables only when one class can be loaded. The constructor passes the config to the base class,
 * and id() reports the fixed constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class FallingLeavesFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: fallingleavesF */
    public static final String ID = "fallingleavesF";

    public FallingLeavesFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Loading triggers the class's static initialization. A missing class ends tryEnable with
        // ClassNotFoundException.
        Class.forName("randommcsomethin.fromage.fallingleaves.FallingLeaves");
    }
}
