/*
 * Presence check for the id "biggerreactors": tryEnable only loads the named class and propagates
 * ClassNotFoundException when the class is missing.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class BiggerReactorsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "biggerreactors";

    public BiggerReactorsFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Class.forName initializes the class, so its static code runs during detection.
        Class.forName("net.roguelogic.biggerreactors.BiggerReactors");
    }
}
