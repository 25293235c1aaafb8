/*
 * Requires that a plugin named BlockDisplays is present and has no other behaviour. onEnable looks
 * up that name in the plugin manager and throws when no plugin is returned. No fields are stored
 * beyond the id and name, so onDisable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class BlockDisplaysIntegration extends AbstractIntegration {
    public static final String ID = "blockdisplays";

    public BlockDisplaysIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "BlockDisplays";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("BlockDisplays");
        if (p == null) {
            throw new Exception("BlockDisplays not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
