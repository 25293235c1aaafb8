/*
 * Treats Geology as an optional dependency without any state. Enabling succeeds only if the Bukkit
 * plugin manager finds a loaded plugin named Geology, and disabling releases nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

// Geology — enabling only checks that the plugin is installed.
public final class GeologyIntegration extends AbstractIntegration {

    public static final String ID = "geology";

    public GeologyIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "Geology"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin dependency = plugin.getServer().getPluginManager().getPlugin("Geology");
        // A null result means Geology isn't loaded, and the exception ends onEnable before
        // anything else can happen.
        if (dependency == null) throw new Exception("Geology not found");
    }

    @Override
    protected void onDisable() throws Exception { /* nothing to release */ }
}
