/*
 * Provides the homesystem integration, which only confirms at enable time that a plugin named
 * HomeSystem is loaded. It holds no fields beyond its id, and its disable step is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class HomeSystemIntegration extends AbstractIntegration {

    public static final String ID = "homesystem";
    public HomeSystemIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id() { return ID; }
    @Override public String pluginName() { return "HomeSystem"; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("HomeSystem");
        // The lookup result is used only for this null test; no reference to the plugin is kept.
        if (p == null) throw new Exception("HomeSystem not found");
    }
    @Override protected void onDisable() throws Exception {}
}
