/*
 * Adds GeoIP as an optional integration that holds no state. onEnable asks the server's plugin
 * manager for a plugin registered under that exact name and throws if none is loaded, while
 * onDisable has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

// GeoIP — enabling only checks that the plugin is installed.
public final class GeoIPIntegration extends AbstractIntegration {

    public static final String ID = "geoip";

    public GeoIPIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "GeoIP"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin dependency = plugin.getServer().getPluginManager().getPlugin("GeoIP");
        // getPlugin returns null when no plugin by that name is loaded, so this throw is the only
        // way enabling fails.
        if (dependency == null) throw new Exception("GeoIP not found");
    }

    @Override
    protected void onDisable() throws Exception { /* nothing to release */ }
}
