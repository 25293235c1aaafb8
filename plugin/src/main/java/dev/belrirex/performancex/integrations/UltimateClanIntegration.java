package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.PluginManager;

/**
 * Presence-only integration. It resolves no API and keeps no state, so disabling has nothing to
 * release.
 */
public final class UltimateClanIntegration extends AbstractIntegration {

    public static final String ID = "ultimateclan";

    public UltimateClanIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "UltimateClan"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        PluginManager pm = plugin.getServer().getPluginManager();
        // Enabling throws whenever no plugin named "UltimateClan" is loaded.
        if (pm.getPlugin("UltimateClan") == null) {
            throw new Exception("UltimateClan not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
