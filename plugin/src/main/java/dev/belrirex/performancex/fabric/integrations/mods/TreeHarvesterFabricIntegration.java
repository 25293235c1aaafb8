/*
 * Detects the target mod by loading its main class, under a fixed ID and no settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Tree Harvester Fabric — Tree capitator.
 */
public final class TreeHarvesterFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "treeharvester";

    public TreeHarvesterFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class raises ClassNotFoundException out of tryEnable; otherwise the class is
        // loaded and initialized.
        Class.forName("com.supermartijn642.treeharvester.TreeHarvester");
    }
}
