/*
 * Presence-only integration: the class lookup below decides whether enable() marks it loaded.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/** Animal Net — detected by class presence. */
public final class AnimalNetFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "animalnet_fab";

    public AnimalNetFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // Failure propagates as a Throwable, which the base enable() catches and logs as a
        // warning.
        Class.forName("com.animalnet.AnimalNet");
    }
}
