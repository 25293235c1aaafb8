/*
 * Guards enabling on one class being loadable: tryEnable either returns after the lookup or throws
 * its error.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Integration for Cinderoscape (Fab).
 */

public final class CinderoscapeFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "cinderoscapefab";

    public CinderoscapeFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Static initialization of the class runs here on first load, so it can fail for reasons
        // besides absence.
        Class.forName("com.aetherteam.cinderscape.Cinderscape");
    }
}
