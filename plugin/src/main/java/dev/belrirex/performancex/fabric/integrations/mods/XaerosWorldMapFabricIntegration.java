/*
 * Enables this integration only if one named class loads, and reads no config.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class XaerosWorldMapFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "xaeroworldmapfab";
    public XaerosWorldMapFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // Unlike XaerosMapFabricIntegration, only one class is tried, so its absence throws at
        // once.
        Class.forName("xaero.worldmap.XaerosWorldMap");
    }
}
