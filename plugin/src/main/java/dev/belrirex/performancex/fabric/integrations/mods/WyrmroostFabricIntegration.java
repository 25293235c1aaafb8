/*
 * Tests for one mod by loading a class by name and keeps no state.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class WyrmroostFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "wyrmroostfab";
    public WyrmroostFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // The name is passed as is; if that class cannot be loaded, tryEnable throws.
        Class.forName("WolfShotz.Wyrmroost.Wyrmroost");
    }
}
