/*
 * Checks for the target mod through a single class lookup, keeping no settings.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Traffic Craft Fabric — Traffic / roads.
 */
public final class TrafficCraftFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "trafficcraftfab";

    public TrafficCraftFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // ClassNotFoundException escapes tryEnable when the class is absent; on success the class
        // is loaded and initialized.
        Class.forName("de.mrjulsen.trafficcraft.TrafficCraft");
    }
}
