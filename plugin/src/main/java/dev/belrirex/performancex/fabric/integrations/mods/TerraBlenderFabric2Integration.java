/*
 * Detects the target mod by loading one class name, under a fixed ID and no settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * TerraBlender Fabric 2 — Biome API.
 */
public final class TerraBlenderFabric2Integration extends AbstractFabricIntegration {

    public static final String ID = "terrablender2fab";

    public TerraBlenderFabric2Integration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // ClassNotFoundException leaves tryEnable when the class is missing; a found class is
        // loaded and initialized.
        Class.forName("com.telepathicgrunt.terrablender.TerraBlender");
    }
}
