/*
 * Detects one optional mod by loading one class, under the config key given by ID.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/** Apotheosis — detected by class presence. */
public final class ApotheosisNeoFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "apotheosisneof";

    public ApotheosisNeoFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // If the class cannot be found or initialised, enable() logs the error and isLoaded()
        // stays false.
        Class.forName("shadows.apotheosis.Apotheosis");
    }
}
