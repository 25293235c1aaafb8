/*
 * Enables an integration that records one configured flag and requires the matching plugin; other
 * code reads the flag through coordinateSpawnRateThrottle().
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class SpawnRatesIntegration extends AbstractIntegration {

    public static final String ID = "spawnrates";

    /**
     * Volatile so threads calling the getter see the value written by onEnable; false until then.
     */
    private volatile boolean coordinateSpawnRateThrottle;

    public SpawnRatesIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "SpawnRates";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Set before the presence check, so it holds the configured value even if onEnable then
        // throws.
        coordinateSpawnRateThrottle = getConfig().getBoolean("coordinate_spawn_rate_throttle", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (target == null) {
            throw new Exception("SpawnRates plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean coordinateSpawnRateThrottle() {
        return coordinateSpawnRateThrottle;
    }
}
