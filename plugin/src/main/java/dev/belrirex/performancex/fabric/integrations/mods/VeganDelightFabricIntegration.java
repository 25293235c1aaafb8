/*
 * Enables this integration only when the target mod's main class can be loaded.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Vegan Delight Fabric — Food mod.
 */
public final class VeganDelightFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "vegandelightfab";

    public VeganDelightFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException out of tryEnable when the class is absent; a found class
        // is loaded and initialized.
        Class.forName("com.vegandelight.VeganDelight");
    }
}
