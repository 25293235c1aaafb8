/*
 * Checks for the target mod by loading one marker class under its own fixed identifier; no
 * configuration is kept.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class RefinedStorageFabricIntegration2 extends AbstractFabricIntegration {

    public static final String ID = "refinedstoragefab2";

    public RefinedStorageFabricIntegration2(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Class.forName throws ClassNotFoundException if this class is not on the classpath, so
        // tryEnable fails.
        Class.forName("com.refinedmods.refinedstorage.RS");
    }
}
