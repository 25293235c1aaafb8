/*
 * Checks for the target mod by loading its main class, under a fixed ID.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * The Aether Fabric — Dimension mod.
 */
public final class TheAetherFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "aetherfab2";

    public TheAetherFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException from tryEnable when the class is absent; on success the
        // class is initialized.
        Class.forName("com.gildedgames.aether.Aether");
    }
}
