/*
 * Enables only when one class loads. The config is passed to the base class, and id() returns the
 * constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class FluxNetworksFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "fluxnetworks";

    public FluxNetworksFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Loading initializes the class. If it is missing, ClassNotFoundException propagates from
        // tryEnable.
        Class.forName("sonar.fluxnetworks.FluxNetworks");
    }
}
