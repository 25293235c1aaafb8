/*
 * Integration whose enable step is a pure presence check: one class lookup and no fields beyond
 * the ID.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class VoidWorldFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "voidworld_fab";
    public VoidWorldFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // Success means the class loaded; any lookup error leaves tryEnable by being thrown.
        Class.forName("com.voidworld.VoidWorldMod");
    }
}
