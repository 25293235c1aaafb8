/*
 * Checks when enabled that a plugin registered as "MainMenuPlus" is loaded, and keeps no
 * references to it afterwards.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class MainMenuPlusIntegration extends AbstractIntegration {

    public static final String ID = "mainmenuplus";

    public MainMenuPlusIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MainMenuPlus"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the exact name "MainMenuPlus", and a null result makes onEnable throw,
        // so enabling only completes when that plugin is loaded.
        Plugin dependency = plugin.getServer().getPluginManager().getPlugin("MainMenuPlus");
        if (dependency == null) throw new Exception("MainMenuPlus not found");
    }

    @Override protected void onDisable() throws Exception {
    }
}
