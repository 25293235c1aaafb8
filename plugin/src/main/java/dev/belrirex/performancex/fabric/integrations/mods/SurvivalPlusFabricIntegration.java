/*
 * Probes for the target mod by loading one class; the integration keeps no settings of its own.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Survival Plus Fabric — Survival mechanics.
 */
public final class SurvivalPlusFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "survivalplus_fab";

    public SurvivalPlusFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // If the class is not on the classpath, ClassNotFoundException leaves tryEnable; otherwise
        // the class is loaded and initialized.
        Class.forName("com.github.survivalplus.SurvivalPlus");
    }
}
