/*
 * Enables only if one class can be loaded. The config goes to the base constructor, and id()
 * returns the fixed constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class ImmersiveAircraftFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: immersiveaircraftfab */
    public static final String ID = "immersiveaircraftfab";

    public ImmersiveAircraftFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Loading also initializes the class. A missing class ends tryEnable with
        // ClassNotFoundException.
        Class.forName("immersive_aircraft.ImmersiveAircraft");
    }
}
