/*
 * Acts as a presence check only: it enables when the server's plugin manager reports a plugin
 * named LunarClientAPI, holds no state, and does nothing on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class LunarClientAPIIntegration extends AbstractIntegration {
    public static final String ID = "lunarclientapi";

    public LunarClientAPIIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "LunarClientAPI"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin target = plugin.getServer().getPluginManager().getPlugin("LunarClientAPI");
        // Throwing here is how a missing target plugin is reported to the integration framework.
        if (target == null) {
            throw new Exception("LunarClientAPI not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
