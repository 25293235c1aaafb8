/*
 * Checks when enabled that a plugin registered as "Marketplace" is loaded, and holds no state
 * while enabled.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class MarketplaceIntegration extends AbstractIntegration {

    public static final String ID = "marketplace";

    public MarketplaceIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "Marketplace"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null result from the plugin manager means no plugin by this exact name is loaded, so
        // onEnable throws and enabling does not complete.
        Plugin dependency = plugin.getServer().getPluginManager().getPlugin("Marketplace");
        if (dependency == null) throw new Exception("Marketplace not found");
    }

    @Override protected void onDisable() throws Exception {
    }
}
