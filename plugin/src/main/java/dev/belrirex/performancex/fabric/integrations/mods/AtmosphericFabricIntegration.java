/*
 * Detection keyed by the id "atmospheric": tryEnable returns normally when the named class can be
 * loaded and throws otherwise.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class AtmosphericFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "atmospheric";

    public AtmosphericFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Class.forName loads and initializes the class, so its static initializers run; if the
        // class is absent it raises ClassNotFoundException.
        Class.forName("com.teamabnormals.atmospheric.core.Atmospheric");
    }
}
