/*
 * Detects the target mod by loading its main class, the same class that
 * TechReborn2FabricIntegration probes.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * TechReborn ext Fabric — Machine extensions.
 */
public final class TechRebornExtFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "techreborn_ext";

    public TechRebornExtFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException out of tryEnable when the class is absent; on success it
        // is initialized.
        Class.forName("techreborn.TechReborn");
    }
}
