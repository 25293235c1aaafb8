/*
 * Presence-only integration: enabling succeeds exactly when one named class loads.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class WildAnimalsFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "wildanimals_fab";
    public WildAnimalsFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // Throws ClassNotFoundException, or an initializer error, to the caller when the class
        // cannot be loaded.
        Class.forName("com.wildanimals.WildAnimals");
    }
}
