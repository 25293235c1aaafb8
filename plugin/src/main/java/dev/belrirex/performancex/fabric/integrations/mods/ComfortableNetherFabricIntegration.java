/*
 * Enables when the mod's main class resolves; tryEnable has no other effect and the class stores
 * no settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Integration for Comfortable Nether (Fab).
 */

public final class ComfortableNetherFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "comfortablenetherfab";

    public ComfortableNetherFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Failure comes as ClassNotFoundException, or as an initializer error if the class exists
        // but fails to initialize.
        Class.forName("com.comfortablenether.ComfortableNether");
    }
}
