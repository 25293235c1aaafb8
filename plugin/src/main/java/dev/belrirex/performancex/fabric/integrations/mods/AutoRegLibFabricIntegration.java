/*
 * Pairs the id "autoreglib" with a presence check whose only work is loading one class by name; a
 * missing class shows up as a thrown exception.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class AutoRegLibFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "autoreglib";

    public AutoRegLibFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Loading also initializes the class.
        Class.forName("vazkii.arl.AutoRegLib");
    }
}
