/*
 * Detects the target mod by resolving its main class, with no settings of its own.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Tinkers' Construct Fabric — Tool / weapon metal system.
 */
public final class TinkersConstructFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "tconstruct";

    public TinkersConstructFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException from tryEnable if the class is missing; otherwise the
        // class is loaded and initialized.
        Class.forName("slimeknights.tconstruct.TConstruct");
    }
}
