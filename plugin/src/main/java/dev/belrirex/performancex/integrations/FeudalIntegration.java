package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Detects Feudal; enabling fails when the plugin is absent.
 */
public final class FeudalIntegration extends AbstractIntegration {
    public static final String ID = "feudal";

    public FeudalIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "Feudal"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the exact plugin name "Feudal".
        Plugin f = plugin.getServer().getPluginManager().getPlugin("Feudal");
        // Throwing makes enabling fail; presence is the only thing this integration checks.
        if (f == null) throw new Exception("Feudal not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
