/*
 * Checks for the mod through one class lookup in tryEnable; it loads the same class as the
 * integration with id cobblemon but reads no config.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Integration for Cobblemon (Fab2).
 */

public final class CobblemonFabric2Integration extends AbstractFabricIntegration {
    public static final String ID = "cobblemon2fab";

    public CobblemonFabric2Integration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException if absent; nothing else in this class depends on the
        // result.
        Class.forName("com.cobblemon.mod.common.Cobblemon");
    }
}
