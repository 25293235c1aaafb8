/*
 * Detects the mod by loading its main class in tryEnable; there is no config to read and nothing
 * to reset on disable.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Integration for Cooking for Blockheads (Fab).
 */

public final class CookingForBlockheadsFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "cookingforblockheadsfab";

    public CookingForBlockheadsFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // If the class is absent this throws, which is the only way the method reports failure.
        Class.forName("net.blay09.mods.cookingforblockheads.CookingForBlockheads");
    }
}
