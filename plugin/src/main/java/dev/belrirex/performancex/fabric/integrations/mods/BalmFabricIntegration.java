/*
 * Presence check for the id "balm": tryEnable holds no state and either returns after loading the
 * named class or lets the lookup failure propagate.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class BalmFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "balm";

    public BalmFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Initializes the class as a side effect.
        Class.forName("net.blay09.mods.balm.Balm");
    }
}
