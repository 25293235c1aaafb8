/*
 * Detection for the id "bountifulfab": tryEnable loads one class by name and keeps no state.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class BountifulFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "bountifulfab";

    public BountifulFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // ClassNotFoundException propagates when the class is missing; otherwise the class is
        // initialized here.
        Class.forName("ejektaflex.bountiful.Bountiful");
    }
}
