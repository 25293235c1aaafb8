/*
 * Holds one config flag, protect_elite_drops with default true, and onEnable throws when no plugin
 * named EliteDrops is registered. Because the flag is read first, it already holds the configured
 * value even when that check throws. onDisable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class EliteDropsIntegration extends AbstractIntegration {

    public static final String ID = "elitedrops";

    /**
     * volatile so other threads see the value set in onEnable without locking.
     */
    private volatile boolean protectEliteDrops;

    public EliteDropsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "EliteDrops"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        protectEliteDrops = getConfig().getBoolean("protect_elite_drops", true);

        var pm = plugin.getServer().getPluginManager();
        Plugin target = pm.getPlugin("EliteDrops");
        if (target == null) throw new Exception("EliteDrops plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean protectEliteDrops() { return protectEliteDrops; }
}
