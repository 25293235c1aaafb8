/*
 * Marks one mod integration as usable only when a named class can be loaded, and stores nothing.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class VoidTotemFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "voidtotem_fab";
    public VoidTotemFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // If the class is absent, ClassNotFoundException propagates to whoever called tryEnable.
        Class.forName("affogatoman0.voidtotem.VoidTotem");
    }
}
