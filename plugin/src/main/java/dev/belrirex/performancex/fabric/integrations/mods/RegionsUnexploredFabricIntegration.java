/*
 * Detects the target mod by probing one class name and exposes a fixed identifier; it holds no
 * settings of its own.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class RegionsUnexploredFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "regions_unexploredfab";

    public RegionsUnexploredFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // If the class cannot be loaded, ClassNotFoundException is thrown and tryEnable does not
        // return normally.
        Class.forName("net.regions_unexplored.RegionsUnexplored");
    }
}
