/*
 * Enables only when a single named class can be loaded; the class has no fields besides its ID.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class ZoologicalFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "zoological_fab";
    public ZoologicalFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // No fallback lookup exists, so any load failure propagates from here.
        Class.forName("com.zoological.ZoologicalMod");
    }
}
