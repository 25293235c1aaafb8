/*
 * Enables an integration that only confirms the plugin named by pluginName() is loaded and throws
 * otherwise; it reads no settings and holds no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class SpawnControlIntegration extends AbstractIntegration {

    public static final String ID = "spawncontrol";

    public SpawnControlIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "SpawnControl";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // PluginManager.getPlugin returns null when no loaded plugin has this name, which makes
        // onEnable throw.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("SpawnControl");
        if (p == null) {
            throw new Exception("SpawnControl not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
