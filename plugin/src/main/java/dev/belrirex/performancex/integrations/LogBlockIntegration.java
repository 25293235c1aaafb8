/*
 * Lets this integration enable only when a plugin named "LogBlock" is registered with the server,
 * throwing otherwise. Nothing is kept, so onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class LogBlockIntegration extends AbstractIntegration {

    public static final String ID = "logblock";

    public LogBlockIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "LogBlock";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("LogBlock");
        // A null lookup means no plugin by that name is loaded, and enabling stops with the
        // exception.
        if (target == null) {
            throw new Exception("LogBlock not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
