/*
 * Enables this integration only if the target mod's main class loads, with no settings of its own.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Travelers Backpack Fabric — Backpack tile entity.
 */
public final class TravelersBackpackFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "travelersbackpackF";

    public TravelersBackpackFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException out of tryEnable when the class is missing; a found class
        // is initialized.
        Class.forName("com.tiviacz.travelersbackpack.TravelersBackpack");
    }
}
