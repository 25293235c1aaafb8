/*
 * Integration gated only on whether one class can be loaded; it keeps no state besides its id.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class DragonFireFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "dragonfirefab";

    public DragonFireFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        // An absent class makes tryEnable throw ClassNotFoundException, and nothing else happens
        // here.
        Class.forName("com.dragonfire.DragonFire");
    }
}
