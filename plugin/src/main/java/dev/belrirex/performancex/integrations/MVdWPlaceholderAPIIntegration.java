/*
 * Acts as a presence check only: onEnable throws unless the plugin manager returns a plugin named
 * MVdWPlaceholderAPI; no state is kept and disabling is a no-op.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class MVdWPlaceholderAPIIntegration extends AbstractIntegration {
    public static final String ID = "mvdwplaceholderapi";

    public MVdWPlaceholderAPIIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "MVdWPlaceholderAPI"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin target = plugin.getServer().getPluginManager().getPlugin("MVdWPlaceholderAPI");
        if (target == null) {
            throw new Exception("MVdWPlaceholderAPI not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
