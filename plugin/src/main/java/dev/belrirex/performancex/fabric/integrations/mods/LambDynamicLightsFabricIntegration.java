/*
 * Reads one skip flag on enable, confirms the target mod's class can be loaded, and exposes the
 * flag through a getter. Unlike integrations that fall back to a global dotted key, a missing
 * section here simply means true.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Compatibility bridge for LambDynamicLights (LambDynLights).
 * Exposes optional behavior for dynamic light hooks under lag.
 */
public final class LambDynamicLightsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "lambdynamiclights";

    /**
     * Volatile so a value written by tryEnable is visible to readers on other threads.
     */
    private volatile boolean skipDynamicLightTrackingOnLag = true;

    public LambDynamicLightsFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig integrationCfg = integrationConfig();
        // Short-circuit: a null section gives true without reading any key, and a section missing
        // the key also gives true.
        skipDynamicLightTrackingOnLag = integrationCfg == null
                || integrationCfg.getBoolean("skip_dynamic_light_tracking_on_lag", true);
        Class.forName("dev.lambdaurora.lambdynlights.LambDynLights");
    }

    public boolean skipDynamicLightTrackingOnLag() {
        return skipDynamicLightTrackingOnLag;
    }
}
