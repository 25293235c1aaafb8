/*
 * Enables only when one class resolves; tryEnable neither reads config nor stores anything.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Integration for Crafting Tweaks (Fab).
 */

public final class CraftingTweaksFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "craftingtweaks_fab";

    public CraftingTweaksFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // The exception from a failed lookup passes straight out, since tryEnable declares throws
        // Throwable and catches nothing.
        Class.forName("net.blay09.mods.craftingtweaks.CraftingTweaks");
    }
}
