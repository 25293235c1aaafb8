/*
 * Detects the target mod by loading its main class, under a fixed ID.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Twilight Forest Fabric — Dimension mod.
 */
public final class TwilightForestFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "twilightforestfab";

    public TwilightForestFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException out of tryEnable when the class is absent; on success it
        // is loaded and initialized.
        Class.forName("twilightforest.TwilightForestMod");
    }
}
