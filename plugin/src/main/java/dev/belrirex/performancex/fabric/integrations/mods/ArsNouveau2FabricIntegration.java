/*
 * Presence-only integration with its own ID, so its config section is separate from the other Ars
 * Nouveau integration.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/** Ars Nouveau (alternate package) — detected by class presence. */
public final class ArsNouveau2FabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "arsnouveau2fab";

    public ArsNouveau2FabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // Loaded is set only when this lookup succeeds. Any Throwable is logged by enable().
        Class.forName("com.hollingsworth.arsnouveau.ArsNouveau");
    }
}
