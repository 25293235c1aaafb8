/*
 * Checks when enabled that a plugin registered as "MapMarker" is loaded, and keeps no state while
 * enabled.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class MapMarkerIntegration extends AbstractIntegration {

    public static final String ID = "mapmarker";

    public MapMarkerIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MapMarker"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup result is not stored; a null means no loaded plugin has this exact name, so
        // onEnable throws.
        if (plugin.getServer().getPluginManager().getPlugin("MapMarker") == null) {
            throw new Exception("MapMarker not found");
        }
    }

    @Override protected void onDisable() throws Exception {
    }
}
