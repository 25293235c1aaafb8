/*
 * Reports whether the target mod is loadable by probing one class name; the identifier is fixed
 * and no settings are held.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class PamHarvestCraftFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "harvestcraftfab";

    public PamHarvestCraftFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class makes Class.forName throw ClassNotFoundException, so tryEnable does not
        // return normally.
        Class.forName("com.pam.harvestcraft.HarvestCraft");
    }
}
