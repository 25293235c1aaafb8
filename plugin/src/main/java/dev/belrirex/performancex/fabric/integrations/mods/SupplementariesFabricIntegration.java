/*
 * Enables this integration only if the target mod's main class can be loaded, with no extra
 * settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Supplementaries Fabric — Utility / decoration blocks.
 */
public final class SupplementariesFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "supplementaries";

    public SupplementariesFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // Class.forName throws ClassNotFoundException when the class is absent, and tryEnable
        // rethrows nothing else; found classes get initialized.
        Class.forName("net.mehvahdjukaar.supplementaries.Supplementaries");
    }
}
