/*
 * Connects the id "coinshop" to the plugin named CoinShop; enabling succeeds only when that plugin
 * is loaded, and disabling has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CoinShopIntegration extends AbstractIntegration {

    public static final String ID = "coinshop";

    public CoinShopIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CoinShop";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // No loaded plugin with this name gives null, which turns into an exception that fails
        // enable.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CoinShop");
        if (p == null) {
            throw new Exception("CoinShop not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

}
