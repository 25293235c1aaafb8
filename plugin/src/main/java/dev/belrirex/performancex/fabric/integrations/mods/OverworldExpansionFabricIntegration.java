/*
 * Probes for the target mod by loading a single class name and reports a fixed identifier; it
 * stores no configuration.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class OverworldExpansionFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "overworldexpansion_fab";

    public OverworldExpansionFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // If the named class cannot be found, Class.forName throws ClassNotFoundException and
        // tryEnable ends there.
        Class.forName("com.overworldexpansion.OverworldExpansion");
    }
}
