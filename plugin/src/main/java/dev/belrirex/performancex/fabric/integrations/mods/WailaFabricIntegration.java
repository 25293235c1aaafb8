/*
 * Checks that one mod class is on the classpath and does nothing else when enabled.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class WailaFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "waila_fab";
    public WailaFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // A failed lookup throws rather than returning false, so failure is signalled only by the
        // exception.
        Class.forName("mcp.mobius.waila.Waila");
    }
}
