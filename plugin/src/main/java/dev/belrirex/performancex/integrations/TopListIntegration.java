/*
 * Requires TopList to be loaded: onEnable fetches it by pluginName() from the server's plugin
 * manager and throws if the lookup yields null; the fetched plugin is discarded, which leaves
 * onDisable with no work.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with the TopList plugin.
 */
public final class TopListIntegration extends AbstractIntegration {

    public static final String ID = "toplist";

    public TopListIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TopList";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // p is used only for the null check below.
        Plugin p = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (p == null) {
            throw new Exception(pluginName() + " not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
