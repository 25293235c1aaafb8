/*
 * Single-class presence check used as the enable step for this integration ID.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class XaerosMiniMapFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "xaerosminimap_fab";
    public XaerosMiniMapFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // A failed load throws out of tryEnable, and there is no fallback name.
        Class.forName("xaero.minimap.XaeroMinimap");
    }
}
