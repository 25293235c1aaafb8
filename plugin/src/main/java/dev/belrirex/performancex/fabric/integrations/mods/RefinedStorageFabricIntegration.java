/*
 * Checks for the target mod by loading one marker class and reports a fixed identifier; it keeps
 * no configuration.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class RefinedStorageFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "refinedstoragefab";

    public RefinedStorageFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // An absent class causes Class.forName to throw ClassNotFoundException, which ends
        // tryEnable.
        Class.forName("com.refinedmods.refinedstorage.RS");
    }
}
