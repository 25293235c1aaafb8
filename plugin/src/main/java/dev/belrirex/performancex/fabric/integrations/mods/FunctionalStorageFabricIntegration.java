/*
 * Enables only when a single class can be loaded. It keeps no state; the config goes to the base
 * constructor, and id() returns the fixed constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class FunctionalStorageFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: functionalstoragefab */
    public static final String ID = "functionalstoragefab";

    public FunctionalStorageFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Loading also initializes the class. If it is absent, tryEnable throws
        // ClassNotFoundException.
        Class.forName("com.buuz135.functionalstorage.FunctionalStorage");
    }
}
