/*
 * Detects one class at enable time. The config is passed unchanged to the base class, and id()
 * returns the constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class GalosphereFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: galospherefab */
    public static final String ID = "galospherefab";

    public GalosphereFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Class.forName runs the class's initialization. A missing class ends tryEnable with
        // ClassNotFoundException.
        Class.forName("com.alex.galosphere.Galosphere");
    }
}
