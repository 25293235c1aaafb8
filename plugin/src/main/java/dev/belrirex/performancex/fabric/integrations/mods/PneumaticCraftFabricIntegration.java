/*
 * Checks whether the target mod is present through one class lookup and reports a fixed
 * identifier; no configuration is held.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class PneumaticCraftFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "pneumaticraft_fab";

    public PneumaticCraftFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Class.forName initializes the class if found; otherwise ClassNotFoundException
        // propagates out of tryEnable.
        Class.forName("me.desht.pneumaticcraft.common.PneumaticCraftRepressurized");
    }
}
