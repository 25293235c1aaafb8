/*
 * Tests during enable whether a plugin named PlantBasedFood is loaded, and throws with a not-found
 * message if it is not. Nothing is stored, so disable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration detecting the {@code PlantBasedFood} plugin.
 */
public final class PlantBasedFoodIntegration extends AbstractIntegration {
    public static final String ID = "plantbasedfood";

    public PlantBasedFoodIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlantBasedFood"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("PlantBasedFood");
        // Only a null lookup fails enable; a loaded plugin is accepted without any further check.
        if (target == null) throw new Exception("PlantBasedFood not found");
    }

    @Override protected void onDisable() throws Exception {}
}
