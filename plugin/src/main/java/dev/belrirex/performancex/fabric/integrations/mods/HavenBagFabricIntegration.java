/*
 * Detects one class at enable time. The config is handed to the base class, and id() returns the
 * constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class HavenBagFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: havenbagfab */
    public static final String ID = "havenbagfab";

    public HavenBagFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Class.forName initializes the class. Its absence makes tryEnable throw
        // ClassNotFoundException.
        Class.forName("com.havenbag.HavenBag");
    }
}
