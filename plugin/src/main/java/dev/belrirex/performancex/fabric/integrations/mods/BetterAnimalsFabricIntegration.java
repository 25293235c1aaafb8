/*
 * Detection for the id "betteranimals_fab": tryEnable succeeds only when the named class can be
 * loaded, and it keeps no state.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Detection for Better Animals (Fabric).
 * ModId: betteranimals_fab
 */
public final class BetterAnimalsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "betteranimals_fab";

    public BetterAnimalsFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class throws ClassNotFoundException out of tryEnable; loading also runs the
        // class's static initialization.
        Class.forName("com.genetics.betteranimals.BetterAnimals");
    }
}
