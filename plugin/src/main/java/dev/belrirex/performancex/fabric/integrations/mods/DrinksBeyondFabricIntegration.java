/*
 * Integration that is enabled only if its probe class is on the classpath; it has no settings of
 * its own.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class DrinksBeyondFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "drinksbeyondfab";

    public DrinksBeyondFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        // If the lookup fails, ClassNotFoundException leaves tryEnable; when the lookup succeeds,
        // the class is initialized and nothing more is done.
        Class.forName("com.drinksbeyond.DrinksBeyond");
    }
}
