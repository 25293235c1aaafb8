/*
 * Detects one optional mod by class presence. Its config section is still read through initConfig
 * before the check.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/** Akashic Tome — detected by class presence. */
public final class AkashicTomeFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "akashictome";

    public AkashicTomeFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // If this throws, integrationConfig() stays set, but isLoaded() remains false.
        Class.forName("vazkii.akvs.AkashicTome");
    }
}
