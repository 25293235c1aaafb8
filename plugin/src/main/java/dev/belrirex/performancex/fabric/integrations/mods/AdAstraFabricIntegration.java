/*
 * Marks one optional mod as present when its class loads, and reads no settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/** Ad Astra — detected by class presence. */
public final class AdAstraFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "adastra_fab";

    public AdAstraFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // Any Throwable here, including a linkage or static initialiser error, is caught in
        // enable() and leaves loaded false.
        Class.forName("earth.terrarium.adastra.AdAstra");
    }
}
