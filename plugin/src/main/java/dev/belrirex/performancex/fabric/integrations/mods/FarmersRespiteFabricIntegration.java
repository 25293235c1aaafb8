/*
 * Enables only if one class can be loaded. The config goes to the base constructor, and id()
 * returns the fixed constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class FarmersRespiteFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: farmersrespitefab */
    public static final String ID = "farmersrespitefab";

    public FarmersRespiteFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Class.forName initializes the class as well. Absence surfaces as ClassNotFoundException
        // thrown from tryEnable.
        Class.forName("com.teamabbeytile.farmersrespite.FarmersRespite");
    }
}
