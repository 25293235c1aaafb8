/*
 * Detects the target mod through one class lookup, keeping no settings of its own.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * The Blue Skies Fabric — Dimension mod.
 */
public final class TheBlueSkiesFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "blueskiesfab";

    public TheBlueSkiesFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // ClassNotFoundException escapes tryEnable if the class is missing; a found class is
        // loaded and initialized.
        Class.forName("com.github.minecraftbluesky.BlueSkyMod");
    }
}
