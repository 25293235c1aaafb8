/*
 * Presence-only integration: onEnable throws an exception carrying pluginName() when the plugin
 * manager has no plugin under that name. The class keeps nothing between calls, and onDisable is
 * empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class WarpSystemIntegration extends AbstractIntegration {

    public static final String ID = "warpsystem";

    public WarpSystemIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "WarpSystem"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin(pluginName()) == null)
            throw new Exception(pluginName() + " not found");
    }

    @Override protected void onDisable() throws Exception {}
}
