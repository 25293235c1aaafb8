/*
 * Probes for the target mod by loading one of its core classes, with no extra settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Thermal Expansion Fabric — Energy / automation.
 */
public final class ThermalExpansionFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "thermalexpansion";

    public ThermalExpansionFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class raises ClassNotFoundException out of tryEnable; a found one is
        // initialized.
        Class.forName("cofh.thermal.core.ThermalCore");
    }
}
