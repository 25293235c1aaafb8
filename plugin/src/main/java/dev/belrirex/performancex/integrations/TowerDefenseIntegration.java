/*
 * Ensures TowerDefense is present before enabling: onEnable looks the plugin up by pluginName()
 * and throws when it is absent, naming it in the message; since no handle is kept, onDisable is
 * empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with the TowerDefense plugin.
 */
public final class TowerDefenseIntegration extends AbstractIntegration {

    public static final String ID = "towerdefense";

    public TowerDefenseIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TowerDefense";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // getPlugin returns null for a plugin that is not loaded, which triggers the throw.
        Plugin p = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (p == null) {
            throw new Exception(pluginName() + " not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
