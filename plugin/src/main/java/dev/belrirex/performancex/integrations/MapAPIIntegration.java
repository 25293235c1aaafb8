/*
 * Checks when enabled that a plugin registered as "MapAPI" is loaded, and holds no state while
 * enabled.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class MapAPIIntegration extends AbstractIntegration {

    public static final String ID = "mapapi";

    public MapAPIIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MapAPI"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null result means no loaded plugin carries this exact name, so onEnable throws instead
        // of finishing the enable step.
        Plugin dependency = plugin.getServer().getPluginManager().getPlugin("MapAPI");
        if (dependency == null) throw new Exception("MapAPI not found");
    }

    @Override protected void onDisable() throws Exception {
    }
}
