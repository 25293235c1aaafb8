/*
 * Checks during enable that GameAPI is loaded and throws when the plugin manager returns nothing
 * for that name. Nothing is configured or retained, and onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class GameAPIIntegration extends AbstractIntegration {

    public static final String ID = "gameapi";

    public GameAPIIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "GameAPI";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The looked-up plugin is only compared with null and is not kept.
        Plugin target = plugin.getServer().getPluginManager().getPlugin("GameAPI");
        if (target == null) {
            throw new Exception("GameAPI not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
