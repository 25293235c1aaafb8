/*
 * Checks for TokenShop at enable time: the plugin manager is asked for pluginName(), and a null
 * answer makes onEnable throw; nothing is held afterwards, so onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Integration with the TokenShop plugin.
 */
public final class TokenShopIntegration extends AbstractIntegration {

    public static final String ID = "tokenshop";

    public TokenShopIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TokenShop";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin(pluginName()) == null) {
            // The message is built from pluginName(), giving "TokenShop not found".
            throw new Exception(pluginName() + " not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
