/*
 * Registers a hook under the id "synk" that keeps no state. Its enable only checks that a plugin
 * named Synk is loaded.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class SynkIntegration extends AbstractIntegration {

    public static final String ID = "synk";

    public SynkIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "Synk"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A missing plugin makes getPlugin return null. The exception then reports the failed
        // enable, naming the plugin.
        Plugin p = this.plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (p == null) throw new Exception(pluginName() + " not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
