package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Detects FastTravel; enabling fails when the plugin is absent.
 */
public final class FastTravelIntegration extends AbstractIntegration {
    public static final String ID = "fasttravel";

    public FastTravelIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "FastTravel"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the exact plugin name "FastTravel".
        if (plugin.getServer().getPluginManager().getPlugin("FastTravel") == null) {
            // Throwing makes enabling fail; presence is the only thing this integration checks.
            throw new Exception("FastTravel not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
