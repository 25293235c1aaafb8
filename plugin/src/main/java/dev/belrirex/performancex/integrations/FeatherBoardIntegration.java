package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Detects FeatherBoard; enabling fails when the plugin is absent.
 */
public final class FeatherBoardIntegration extends AbstractIntegration {
    public static final String ID = "featherboard";

    public FeatherBoardIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "FeatherBoard"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the exact plugin name "FeatherBoard".
        Plugin fb = plugin.getServer().getPluginManager().getPlugin("FeatherBoard");
        // Throwing makes enabling fail; presence is the only thing this integration checks.
        if (fb == null) throw new Exception("FeatherBoard not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
