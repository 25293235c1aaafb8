/*
 * Reports one optional mod as present only when the class named below can be loaded.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/** Alex's Caves — detected by class presence. */
public final class AlexsCavesFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "alexscaves";

    public AlexsCavesFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // The exception from a missing class ends tryEnable, and enable() logs it and skips
        // setting loaded.
        Class.forName("com.github.alexthe666.alexscaves.AlexsCaves");
    }
}
