/*
 * Checks that the mod is loaded by resolving one class in tryEnable, with no settings or extra
 * fields.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Integration for Corpse.
 */

public final class CorpseFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "corpsefab";

    public CorpseFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException when missing; a normal return is the success case.
        Class.forName("de.maxhenkel.corpse.Corpse");
    }
}
