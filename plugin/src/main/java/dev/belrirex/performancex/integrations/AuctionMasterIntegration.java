/*
 * Reads one configuration flag and checks that a plugin registered as "AuctionMaster" is
 * installed. Other code reads the flag through excludeAuctionEntities() after onEnable has run.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AuctionMasterIntegration extends AbstractIntegration {

    public static final String ID = "auctionmaster";

    /**
     * Volatile, so a value written by onEnable is seen by any thread that later calls the getter.
     * It stays false until onEnable sets it.
     */
    private volatile boolean excludeAuctionEntities;

    public AuctionMasterIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "AuctionMaster";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The flag is assigned before the presence check, so it keeps its configured value
        // (default true) even when onEnable then throws.
        excludeAuctionEntities = getConfig().getBoolean("exclude_auction_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("AuctionMaster");
        if (target == null) {
            throw new Exception("AuctionMaster plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {}

    public boolean excludeAuctionEntities() {
        return excludeAuctionEntities;
    }
}
