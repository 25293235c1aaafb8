/*
 * Presence check for one optional mod, keyed in config by ID, with no fields beyond the inherited
 * ones.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/** Artifacts — detected by class presence. */
public final class ArtifactsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "artifacts";

    public ArtifactsFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // This is the only check, so any Throwable from loading the class keeps the integration
        // unloaded.
        Class.forName("artifacts.Artifacts");
    }
}
