/*
 * Enables only when one class can be loaded. The config is handed to the base constructor, and
 * id() reports the fixed constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class GoodNightsSleepFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: goodnightssleepfab */
    public static final String ID = "goodnightssleepfab";

    public GoodNightsSleepFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Class.forName initializes the class too. A miss makes tryEnable throw
        // ClassNotFoundException.
        Class.forName("r.r.goodnightssleep.GoodNightsSleep");
    }
}
