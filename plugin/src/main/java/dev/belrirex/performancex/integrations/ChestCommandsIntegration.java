/*
 * Confirms during enable that a plugin named ChestCommands is loaded. It keeps no fields beyond
 * its id, so disabling does no work.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * ChestCommands integration (no config flags). Enables only
 * if the ChestCommands plugin is present.
 */
public final class ChestCommandsIntegration extends AbstractIntegration {

    public static final String ID = "chestcommands";

    public ChestCommandsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ChestCommands"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null from the plugin manager means no plugin by that name is loaded, and the exception
        // thrown ends onEnable.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("ChestCommands");
        if (p == null) throw new Exception("ChestCommands not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
