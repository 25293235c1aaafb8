/*
 * Binds a fixed ID to a single class-presence test and reads nothing from configuration.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class KleeSlabsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "kleeslabs_fab";

    public KleeSlabsFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Class.forName initializes the class when found and throws ClassNotFoundException when it
        // is missing.
        Class.forName("net.blay09.mods.kleeslabs.KleeSlabs");
    }
}
