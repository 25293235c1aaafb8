/*
 * Checks when enabled that a plugin registered as "MaxBans" is loaded, and holds no state while
 * enabled.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class MaxBansIntegration extends AbstractIntegration {

    public static final String ID = "maxbans";

    public MaxBansIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MaxBans"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null result means no loaded plugin has this exact name, so onEnable throws instead of
        // finishing the enable step.
        Plugin dependency = plugin.getServer().getPluginManager().getPlugin("MaxBans");
        if (dependency == null) throw new Exception("MaxBans not found");
    }

    @Override protected void onDisable() throws Exception {
    }
}
