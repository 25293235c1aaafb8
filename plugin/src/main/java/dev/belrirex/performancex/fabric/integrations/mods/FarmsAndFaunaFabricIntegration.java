/*
 * Detects one class at enable time, with no state of its own. The config is passed to the base
 * class, and id() returns the constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class FarmsAndFaunaFabricIntegration extends AbstractFabricIntegration {

    /** Integration id: farmsandfaunafab */
    public static final String ID = "farmsandfaunafab";

    public FarmsAndFaunaFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // The probe initializes the class when found. When it is not found, ClassNotFoundException
        // leaves tryEnable.
        Class.forName("com.farmsandfauna.FarmsAndFauna");
    }
}
