/*
 * Enables only if the mod's main class can be loaded; tryEnable does nothing else, so success
 * means the class was found.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Integration for CaveDweller.
 */

public final class CaveDwellerFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "cavedweller";

    public CaveDwellerFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException when the class is missing, which is how failure reaches
        // the caller.
        Class.forName("com.androsa.cavedweller.CaveDweller");
    }
}
