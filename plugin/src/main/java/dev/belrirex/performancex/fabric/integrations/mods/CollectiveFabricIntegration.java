/*
 * Detects the mod by resolving one class name in tryEnable, with no config and no extra state.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Integration for Collective.
 */

public final class CollectiveFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "collective";

    public CollectiveFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // A thrown ClassNotFoundException is how tryEnable reports that the mod is not present.
        Class.forName("com.serilum.collective.Collective");
    }
}
