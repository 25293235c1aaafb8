/*
 * Integration gated on whether a single class is loadable; it stores no configuration and returns
 * a fixed id.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class DynamicSurroundingsFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "dynamicsurroundings_fab";

    public DynamicSurroundingsFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        // A successful load initializes the class; a failed one throws ClassNotFoundException out
        // of tryEnable.
        Class.forName("org.blockartistry.DynSurround.DynamicSurroundings");
    }
}
