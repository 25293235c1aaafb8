/*
 * Requires the PlayerPlot plugin to be loaded when the integration is enabled. It holds no state,
 * and disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class PlayerPlotIntegration extends AbstractIntegration {

    public static final String ID = "playerplot";

    public PlayerPlotIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlayerPlot"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("PlayerPlot");
        // A missing plugin is signalled by an exception from onEnable instead of a return value.
        if (p == null) throw new Exception("PlayerPlot not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
