/*
 * Detects the target mod through one class lookup and returns a fixed identifier; nothing else is
 * kept.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class PamHC2FabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "pamhc2fab";

    public PamHC2FabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Class.forName throws ClassNotFoundException when the class is not on the classpath,
        // which ends tryEnable.
        Class.forName("com.pamhc2.PamHC2Crops");
    }
}
