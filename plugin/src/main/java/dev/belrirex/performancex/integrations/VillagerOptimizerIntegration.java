/*
 * Exposes the coordinate_villager_ai_throttling setting for other code to read. It enables only
 * when a plugin named VillagerOptimizer is loaded.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class VillagerOptimizerIntegration extends AbstractIntegration {

    public static final String ID = "villageroptimizer";

    /**
     * Volatile so that readers on other threads see the value written in onEnable.
     */
    private volatile boolean coordinateVillagerAIThrottling;

    public VillagerOptimizerIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "VillagerOptimizer"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The flag is read before the presence check, so it holds the configured value (default
        // true) even when enabling then throws.
        coordinateVillagerAIThrottling = getConfig().getBoolean("coordinate_villager_ai_throttling", true);
        final Plugin target = plugin.getServer().getPluginManager().getPlugin("VillagerOptimizer");
        if (target == null) throw new Exception("VillagerOptimizer plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {}

    public boolean isCoordinateVillagerAIThrottling() { return coordinateVillagerAIThrottling; }
}
