/*
 * Reads one pause-on-lag setting and checks that a plugin named "MapLibre" is loaded; the setting
 * is exposed through pauseUpdatesOnLag() for callers elsewhere.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class MapLibreIntegration extends AbstractIntegration {

    public static final String ID = "maplibre";

    private volatile boolean pauseUpdatesOnLag;

    public MapLibreIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MapLibre"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the plugin lookup, so the value, true when the key is absent, is stored even
        // if onEnable then throws.
        pauseUpdatesOnLag = getConfig().getBoolean("pause_updates_on_lag", true);

        Plugin target = plugin.getServer().getPluginManager().getPlugin("MapLibre");
        if (target == null) throw new Exception("MapLibre plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }

    /**
     * Returns the value stored by the last onEnable; before that it is the field's default of
     * false.
     */
    public boolean pauseUpdatesOnLag() { return pauseUpdatesOnLag; }
}
