/*
 * Verifies TokenManager is installed: onEnable queries the plugin manager with pluginName() and
 * raises an exception naming the plugin when the lookup comes back null; no state is kept, so
 * onDisable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with the TokenManager plugin.
 */
public final class TokenManagerIntegration extends AbstractIntegration {

    /**
     * Lowercase key returned by id(), distinct from the display name in pluginName().
     */
    public static final String ID = "tokenmanager";

    public TokenManagerIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TokenManager";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (p == null) {
            throw new Exception(pluginName() + " not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
