/*
 * Presence check for the id "betteranimalsplus" that loads one class by name in tryEnable and lets
 * any failure propagate to the caller.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class BetterAnimalsPlusFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "betteranimalsplus";

    public BetterAnimalsPlusFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Success means the class was found and initialized.
        Class.forName("com.github.mechalopa.betteranimalsplus.BetterAnimalsPlus");
    }
}
