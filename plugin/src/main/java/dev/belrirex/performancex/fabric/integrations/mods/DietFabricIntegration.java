/*
 * Integration enabled by a plain check that a class is present; it keeps no state besides its id
 * constant.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class DietFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "dietfab";

    public DietFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        // If the class is missing, this throws ClassNotFoundException out of tryEnable.
        Class.forName("top.theillusivec4.diet.Diet");
    }
}
