/*
 * Detection for the id "bettertrimsfab", done entirely by loading the named class in tryEnable; if
 * the class is absent, a ClassNotFoundException is thrown.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class BetterTrimsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "bettertrimsfab";

    public BetterTrimsFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // The class is initialized as part of loading.
        Class.forName("com.bettertrims.BetterTrims");
    }
}
