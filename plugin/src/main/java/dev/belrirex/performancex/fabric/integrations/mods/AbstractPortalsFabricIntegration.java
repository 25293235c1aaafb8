/*
 * Detects one optional mod by loading a fixed class. It has no settings of its own.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/** Abstract Portals — detected by class presence. */
public final class AbstractPortalsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "abstractportals_fab";

    public AbstractPortalsFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // A missing class throws ClassNotFoundException, which the base enable() catches and logs,
        // leaving isLoaded() false.
        Class.forName("qouteall.imm_ptl.core.AbstractPortals");
    }
}
