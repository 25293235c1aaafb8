package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Detects FireworkSystem; enabling fails when the plugin is absent.
 */
public final class FireworkSystemIntegration extends AbstractIntegration {
    public static final String ID = "fireworksystem";

    public FireworkSystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "FireworkSystem"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the exact plugin name "FireworkSystem".
        if (plugin.getServer().getPluginManager().getPlugin("FireworkSystem") == null) {
            // Throwing makes enabling fail; presence is the only thing this integration checks.
            throw new Exception("FireworkSystem not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
