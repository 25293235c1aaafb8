/*
 * Detects one class at enable time. The config goes to the base class, and id() returns the
 * constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class GraveFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: grave */
    public static final String ID = "grave";

    public GraveFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // The probe runs the class's static initialization. A missing class surfaces as
        // ClassNotFoundException.
        Class.forName("org.maxgamer.graves.Graves");
    }
}
