/*
 * Holds the fixed ID and enables only when com.starfish_studios.naturalist.Naturalist can be
 * loaded.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class NaturalistFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "naturalist_fab";

    public NaturalistFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException for an absent class; otherwise loads and initializes it.
        Class.forName("com.starfish_studios.naturalist.Naturalist");
    }
}
