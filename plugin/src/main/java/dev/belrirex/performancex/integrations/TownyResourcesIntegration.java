/*
 * Requires TownyResources: onEnable asks the plugin manager for pluginName() and throws if the
 * plugin is not there; the returned plugin is not kept, so there is nothing for onDisable to
 * release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with the TownyResources plugin.
 */
public final class TownyResourcesIntegration extends AbstractIntegration {

    public static final String ID = "townyresources";

    public TownyResourcesIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        // Used both for the lookup and for the exception message.
        return "TownyResources";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (p == null) {
            throw new Exception(pluginName() + " not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
