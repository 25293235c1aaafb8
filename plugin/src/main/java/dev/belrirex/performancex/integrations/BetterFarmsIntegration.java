/*
 * Enables when the BetterFarms plugin is loaded. It reads coordinate_farm_throttle (default true)
 * and hands it out through coordinateFarmThrottle().
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class BetterFarmsIntegration extends AbstractIntegration {

    public static final String ID = "betterfarms";

    /**
     * volatile for visibility to threads calling the getter. It has no initializer, so it is false
     * before enable.
     */
    private volatile boolean coordinateFarmThrottle;

    public BetterFarmsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "BetterFarms"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Set before the presence check, so the config value sticks even if enabling then throws.
        coordinateFarmThrottle = getConfig().getBoolean("coordinate_farm_throttle", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("BetterFarms");
        if (target == null) throw new Exception("BetterFarms plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {}

    public boolean coordinateFarmThrottle() { return coordinateFarmThrottle; }
}
