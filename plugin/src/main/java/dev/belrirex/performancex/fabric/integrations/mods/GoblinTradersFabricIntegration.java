/*
 * Gates enabling on one class being loadable, with no state of its own. The config goes to the
 * base class, and id() returns the constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class GoblinTradersFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: goblintraders_fab */
    public static final String ID = "goblintraders_fab";

    public GoblinTradersFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Loading initializes the class. If it is not found, ClassNotFoundException leaves
        // tryEnable.
        Class.forName("com.mrcrayfish.goblintraders.GoblinTraders");
    }
}
