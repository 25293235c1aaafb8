/*
 * Requires that a plugin named BlockCommands is loaded and offers nothing else. onEnable asks the
 * server's plugin manager for that name and throws when the answer is null. The class keeps no
 * fields of its own, so onDisable has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class BlockCommandsIntegration extends AbstractIntegration {
    public static final String ID = "blockcommands";

    public BlockCommandsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "BlockCommands";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("BlockCommands");
        if (p == null) {
            throw new Exception("BlockCommands not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
