/*
 * Presence check under its own ID, separate from WaystonesFabricIntegration: enabling it loads a
 * different class and reads no config.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class WaystonesFabric2Integration extends AbstractFabricIntegration {
    public static final String ID = "waystones2fab";
    public WaystonesFabric2Integration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // Loading runs the found class's static initializers, and absence throws out of tryEnable.
        Class.forName("net.blay09.mods.waystones.Waystones");
    }
}
