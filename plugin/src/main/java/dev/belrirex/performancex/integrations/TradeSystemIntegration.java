/*
 * Guards a TradeSystem dependency: onEnable looks TradeSystem up by pluginName() and throws if it
 * is absent; no reference is stored, so onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Integration with the TradeSystem plugin.
 */
public final class TradeSystemIntegration extends AbstractIntegration {

    public static final String ID = "tradesystem";

    public TradeSystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TradeSystem";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The plugin is fetched only to test for null; nothing is cached.
        if (plugin.getServer().getPluginManager().getPlugin(pluginName()) == null) {
            throw new Exception(pluginName() + " not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
