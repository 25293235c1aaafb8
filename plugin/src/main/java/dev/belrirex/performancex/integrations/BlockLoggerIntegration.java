/*
 * Requires a plugin named BlockLogger and adds no further behaviour. onEnable asks the plugin
 * manager for that name and throws when the result is null. Since no state is held, onDisable is
 * empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class BlockLoggerIntegration extends AbstractIntegration {
    public static final String ID = "blocklogger";

    public BlockLoggerIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "BlockLogger";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("BlockLogger");
        if (p == null) {
            throw new Exception("BlockLogger not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
