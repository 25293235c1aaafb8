/*
 * Presence-only integration keyed by ID. Whether it counts as loaded depends only on the class
 * below loading.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/** The Aether — detected by class presence. */
public final class AetherFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "aether";

    public AetherFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // A failed lookup is logged by the base enable() instead of being rethrown, so other
        // integrations still load.
        Class.forName("com.gildedgames.aether.Aether");
    }
}
