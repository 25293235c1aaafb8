/*
 * Marks one optional mod as present when its class loads, with no settings of its own.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/** Aquaculture — detected by class presence. */
public final class AquacultureFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "aquaculturefab";

    public AquacultureFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // Class.forName initialises the class as well, so its static initialiser runs inside
        // enable().
        Class.forName("com.teammetallurgy.aquaculture.Aquaculture");
    }
}
