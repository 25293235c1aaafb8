/*
 * Enables this integration only when the target mod's main class can be loaded.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * TheOneProbe Fabric — HUD overlay.
 */
public final class TheOneProbeFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "theoneprobe";

    public TheOneProbeFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException out of tryEnable when the class is absent; otherwise the
        // class is loaded and initialized.
        Class.forName("mcjty.theoneprobe.TheOneProbe");
    }
}
