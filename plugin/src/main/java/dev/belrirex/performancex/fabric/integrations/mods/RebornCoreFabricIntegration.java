/*
 * Probes for the target library through a single class lookup and exposes a fixed identifier;
 * nothing else is held.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class RebornCoreFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "reborncore";

    public RebornCoreFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // When the class is missing, ClassNotFoundException propagates from Class.forName out of
        // tryEnable.
        Class.forName("reborncore.RebornCore");
    }
}
