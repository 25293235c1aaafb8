/*
 * Presence check for the id "buildinggadgets" whose tryEnable only loads the named class, throwing
 * when the class cannot be found.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class BuildingGadgetsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "buildinggadgets";

    public BuildingGadgetsFabricIntegration(final FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // The static initializers of the class run as part of this lookup.
        Class.forName("com.direwolf20.buildinggadgets.BuildingGadgets");
    }
}
