/*
 * Detects one optional mod by loading one class, and keeps only the inherited loaded flag and
 * config section.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/** Ars Nouveau — detected by class presence. */
public final class ArsNouveauFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "ars_nouveau";

    public ArsNouveauFabricIntegration(FabricConfig config) { super(config); }
    @Override public String id() { return ID; }
    @Override public void tryEnable() throws Throwable {
        // ClassNotFoundException here is caught in enable(), which logs a warning and leaves
        // isLoaded() false.
        Class.forName("com.hollingsworth.ars_nouveau.ArsNouveau");
    }
}
