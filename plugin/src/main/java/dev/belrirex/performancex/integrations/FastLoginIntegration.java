package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Detects FastLogin; enabling fails when the plugin is absent.
 */
public final class FastLoginIntegration extends AbstractIntegration {
    public static final String ID = "fastlogin";

    public FastLoginIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "FastLogin"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the exact plugin name "FastLogin".
        Plugin fl = plugin.getServer().getPluginManager().getPlugin("FastLogin");
        // Throwing makes enabling fail; presence is the only thing this integration checks.
        if (fl == null) throw new Exception("FastLogin not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
