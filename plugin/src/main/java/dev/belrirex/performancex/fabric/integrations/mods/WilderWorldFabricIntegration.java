/*
 * Checks for one mod by loading a single class by name and reads no config values.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class WilderWorldFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "wilderworldfab";
    public WilderWorldFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // On failure the lookup exception leaves tryEnable as is, and no fallback class is tried.
        Class.forName("net.frozenblock.wilderwild.WWConstants");
    }
}
