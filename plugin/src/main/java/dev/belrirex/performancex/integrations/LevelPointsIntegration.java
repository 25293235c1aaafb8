/*
 * Reads one config flag, defer_level_processing_on_lag, and requires a loaded plugin named
 * "LevelPoints" before enabling succeeds. Other code reads the flag through
 * deferLevelProcessingOnLag().
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class LevelPointsIntegration extends AbstractIntegration {

    public static final String ID = "levelpoints";

    /**
     * Volatile so a value set in onEnable is visible to readers on other threads. It stays true
     * until config is read.
     */
    private volatile boolean deferLevelProcessingOnLag = true;

    public LevelPointsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "LevelPoints";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The flag is read before the presence check, so it is updated even when enabling then
        // throws.
        deferLevelProcessingOnLag = getConfig().getBoolean("defer_level_processing_on_lag", true);

        Plugin target = plugin.getServer().getPluginManager().getPlugin("LevelPoints");
        if (target == null) {
            throw new Exception("LevelPoints plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean deferLevelProcessingOnLag() {
        return deferLevelProcessingOnLag;
    }
}
