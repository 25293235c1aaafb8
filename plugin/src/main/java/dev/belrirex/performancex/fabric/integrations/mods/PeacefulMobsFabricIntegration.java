/*
 * Checks for the target mod with one class lookup and supplies a fixed identifier; no
 * configuration is read.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class PeacefulMobsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "peacefulmobs_fab";

    public PeacefulMobsFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // When the class is missing, Class.forName throws ClassNotFoundException and tryEnable
        // exits with it.
        Class.forName("com.peacefulmobs.PeacefulMobs");
    }
}
