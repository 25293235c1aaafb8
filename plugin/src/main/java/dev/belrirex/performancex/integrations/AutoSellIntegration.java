/*
 * Reads two configuration flags for the AutoSell plugin and checks that the plugin is installed.
 * The flags are exposed through getters once onEnable has run.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AutoSellIntegration extends AbstractIntegration {

    public static final String ID = "autosell";

    /**
     * Both flags are volatile so values written in onEnable are visible to other threads. Each
     * stays false until onEnable assigns it.
     */
    private volatile boolean excludeShopEntities;
    private volatile boolean deferSellScanOnLag;

    public AutoSellIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "AutoSell";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Both flags are read before the presence check, so they hold their configured values
        // (each defaulting to true) even when onEnable throws.
        excludeShopEntities = getConfig().getBoolean("exclude_shop_entities", true);
        deferSellScanOnLag = getConfig().getBoolean("defer_sell_scan_on_lag", true);
        // The name is written out here instead of calling pluginName(); both currently read
        // "AutoSell".
        Plugin target = plugin.getServer().getPluginManager().getPlugin("AutoSell");
        if (target == null) {
            throw new Exception("AutoSell plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {}

    public boolean isExcludeShopEntities() {
        return excludeShopEntities;
    }

    public boolean isDeferSellScanOnLag() {
        return deferSellScanOnLag;
    }
}
