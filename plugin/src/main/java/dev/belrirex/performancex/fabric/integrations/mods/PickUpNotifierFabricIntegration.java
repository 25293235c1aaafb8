/*
 * Probes for the target mod by loading a single class and returns a fixed identifier; no settings
 * are kept.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class PickUpNotifierFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "pickupnotifierfab";

    public PickUpNotifierFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // If the class is not present, Class.forName throws ClassNotFoundException, so tryEnable
        // fails.
        Class.forName("net.blay09.mods.pickupnotifier.PickUpNotifier");
    }
}
