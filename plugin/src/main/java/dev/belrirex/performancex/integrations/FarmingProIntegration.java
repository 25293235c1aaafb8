package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Detects FarmingPro; enabling fails when the plugin is absent.
 */
public final class FarmingProIntegration extends AbstractIntegration {
    public static final String ID = "farmingpro";

    public FarmingProIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "FarmingPro"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the exact plugin name "FarmingPro".
        Plugin fp = plugin.getServer().getPluginManager().getPlugin("FarmingPro");
        // Throwing here makes enabling fail whenever the plugin is not loaded.
        if (fp == null) throw new Exception("FarmingPro not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
