/*
 * Confirms the target API is present by resolving one of its classes, with no settings of its own.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * TerraBlender Fabric — Biome API.
 */
public final class TerraBlenderFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "terrablenderF";

    public TerraBlenderFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class raises ClassNotFoundException out of tryEnable; otherwise the class is
        // loaded and initialized.
        Class.forName("com.github.glitchfiend.terrablender.api.TerraBlender");
    }
}
