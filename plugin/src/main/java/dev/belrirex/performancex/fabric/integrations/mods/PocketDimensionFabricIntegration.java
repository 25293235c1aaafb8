/*
 * Reports the target mod as loadable by probing one class name, and returns a fixed identifier
 * without keeping any settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class PocketDimensionFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "pocketdim_fab";

    public PocketDimensionFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // An absent class makes Class.forName throw ClassNotFoundException, ending tryEnable.
        Class.forName("com.pocketdimension.PocketDimensionMod");
    }
}
