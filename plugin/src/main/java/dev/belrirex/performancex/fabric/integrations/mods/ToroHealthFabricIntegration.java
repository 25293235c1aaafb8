/*
 * Confirms the target mod is present by loading one class, under a fixed ID.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * ToroHealth Fabric — Health HUD.
 */
public final class ToroHealthFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "torohealth_fab";

    public ToroHealthFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class makes tryEnable throw ClassNotFoundException; a found class is loaded
        // and initialized.
        Class.forName("torocraft.torohealth.ToroHealth");
    }
}
