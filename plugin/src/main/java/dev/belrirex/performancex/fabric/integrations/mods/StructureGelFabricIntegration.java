/*
 * Detects the target mod by resolving one class name, with no settings of its own.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Structure Gel Fabric — Structure generation API.
 */
public final class StructureGelFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "structuregelfab";

    public StructureGelFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class raises ClassNotFoundException, which tryEnable passes straight to its
        // caller; a found class is also initialized.
        Class.forName("com.legacy.structure_gel.StructureGelMod");
    }
}
