/*
 * Links the integration framework to a server plugin registered as "AuctionHousePro". Enabling
 * only checks that the plugin manager knows that name and throws otherwise. The class keeps no
 * state of its own.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AuctionHouseProIntegration extends AbstractIntegration {

    public static final String ID = "auctionhousepro";

    public AuctionHouseProIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "AuctionHousePro";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup reuses pluginName(), so changing that string also changes which plugin must
        // be installed for enabling to succeed.
        Plugin p = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (p == null) {
            throw new Exception("AuctionHousePro not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
