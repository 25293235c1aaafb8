/*
 * Detects the mod by loading its main class; a missing class makes tryEnable throw, and that
 * exception is how it reports failure.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Integration for Charm.
 */

public final class CharmFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "charm";

    public CharmFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // No value is kept from the load; only whether it throws matters.
        Class.forName("svenhjol.charm.Charm");
    }
}
