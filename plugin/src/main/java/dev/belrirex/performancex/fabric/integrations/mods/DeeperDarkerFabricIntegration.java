/*
 * Integration with a constant id whose tryEnable succeeds only if the named class can be loaded.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class DeeperDarkerFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "deeperdarker_fab";

    public DeeperDarkerFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        // Loading runs the class's static initialization; a missing class shows up as
        // ClassNotFoundException.
        Class.forName("altimmersive.deeperdarker.DeeperDarker");
    }
}
