/*
 * Enables only if one class loads. The constructor forwards the config to the base class, and id()
 * returns the fixed constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class GeckoLibFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: geckolibfab */
    public static final String ID = "geckolibfab";

    public GeckoLibFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // The class is initialized when loaded. Its absence propagates out of tryEnable as
        // ClassNotFoundException.
        Class.forName("software.bernie.geckolib.GeckoLib");
    }
}
