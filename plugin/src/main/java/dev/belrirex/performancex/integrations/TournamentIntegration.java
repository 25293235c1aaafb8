/*
 * Tests for the Tournament plugin: onEnable resolves pluginName() through the plugin manager and
 * throws an exception when no such plugin is loaded; nothing is stored, so onDisable has no
 * cleanup.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with the Tournament plugin.
 */
public final class TournamentIntegration extends AbstractIntegration {

    public static final String ID = "tournament";

    public TournamentIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        // The lookup key; a plugin registered under any other name counts as missing.
        return "Tournament";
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
