/*
 * Registers the holographicdisplaysplus integration, whose enable step only checks that a server
 * plugin named HolographicDisplaysPlus is loaded and throws if it is not. It keeps no state, so
 * disabling has nothing to do.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class HolographicDisplaysPlusIntegration extends AbstractIntegration {

    public static final String ID = "holographicdisplaysplus";
    public HolographicDisplaysPlusIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id() { return ID; }
    @Override public String pluginName() { return "HolographicDisplaysPlus"; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("HolographicDisplaysPlus");
        // A missing plugin ends onEnable with this exception, and the message names the plugin
        // that was looked up.
        if (p == null) throw new Exception("HolographicDisplaysPlus not found");
    }
    @Override protected void onDisable() throws Exception {}
}
