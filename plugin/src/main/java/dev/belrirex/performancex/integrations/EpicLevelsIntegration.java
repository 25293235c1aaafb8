/*
 * Detects whether EpicLevels is installed and loads two XP-throttling settings for other code to
 * read through getters. onEnable first reads the configuration and then probes three candidate
 * main-class names with Class.forName, stopping at the first one that loads. If none loads, it
 * falls back to asking the Bukkit plugin manager for a plugin named "EpicLevels". Unlike a hard
 * dependency check, absence never throws here; it only leaves pluginPresent false, which onDisable
 * also restores.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * EpicLevels integration.
 */
public class EpicLevelsIntegration extends AbstractIntegration {

    public static final String ID = "epiclevels";

    /**
     * Volatile so that threads reading through the getters see values written by onEnable without
     * extra locking.
     */
    private volatile double throttleXpScanBelowTps = 15.0;
    private volatile int maxXpEventsPerTick = 10;
    private volatile boolean pluginPresent = false;

    public EpicLevelsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String pluginName() {
        return "EpicLevels";
    }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        throttleXpScanBelowTps = v.positiveDouble("throttle_xp_scan_below_tps",
                getConfig().getDouble("throttle_xp_scan_below_tps", 15.0), 15.0);
        // Read straight from config with a default of 10, without going through the validator.
        maxXpEventsPerTick = getConfig().getInt("max_xp_events_per_tick", 10);

        boolean found = false;
        for (String candidate : new String[]{
                "com.songoda.epiclevels.EpicLevels",
                "com.songoda.epiclevels.core.EpicLevels",
                "com.craftaro.epiclevels.EpicLevels"}) {
            // A ClassNotFoundException just moves on to the next candidate; the break stops
            // probing once one class resolves.
            try {
                Class.forName(candidate);
                found = true;
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }
        if (!found) {
            Plugin p = Bukkit.getPluginManager().getPlugin("EpicLevels");
            if (p != null) found = true;
        }
        // Written once after probing, so readers never see a partly computed result.
        pluginPresent = found;
    }

    @Override
    protected void onDisable() throws Exception {
        pluginPresent = false;
    }

    public double getThrottleXpScanBelowTps() {
        try { return throttleXpScanBelowTps; } catch (Throwable t) { return 15.0; }
    }

    public int getMaxXpEventsPerTick() {
        try { return maxXpEventsPerTick; } catch (Throwable t) { return 10; }
    }

    public boolean isPluginPresent() {
        try { return pluginPresent; } catch (Throwable t) { return false; }
    }
}
