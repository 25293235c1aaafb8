/*
 * Reports the id "byg" and treats the target as present exactly when the class lookup in tryEnable
 * succeeds.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class BYGFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "byg";

    public BYGFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException when the class is not on the classpath; no state is kept.
        Class.forName("potionstudios.byg.BYG");
    }
}
