/*
 * Confirms the target mod is present by resolving one class, with no settings of its own.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Valhelsia Structures Fabric — Structure worldgen.
 */
public final class ValhelsiaStructuresFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "valhelsiafab";

    public ValhelsiaStructuresFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // ClassNotFoundException leaves tryEnable if the class is missing; a found class is loaded
        // and initialized.
        Class.forName("com.valhelsiamc.valhelsia_structures.ValhelsiaStructures");
    }
}
