/*
 * Tells callers whether PlayerStats database writes should be deferred by combining a configured
 * switch with the disk-io-throttler module's deferring state. It also exposes the configured cap
 * on deferred entries. onEnable reads both settings and then requires the PlayerStats main class
 * to be loadable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;
import dev.belrirex.performancex.modules.diskiothrottler.DiskIoThrottlerModule;

/**
 * Disk IO deferral for PlayerStats stat-flushing.
 */
public final class PlayerStatsIntegration extends AbstractIntegration {

    public static final String ID = "playerstats";

    private volatile boolean deferWritesWhenIoThrottled;
    private volatile int     maxDeferredStatEntries;

    public PlayerStatsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id()         { return ID; }
    @Override public String pluginName() { return "PlayerStats"; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), "playerstats");

        deferWritesWhenIoThrottled = getConfig().getBoolean("defer_writes_when_io_throttled", true);
        maxDeferredStatEntries     = v.positiveInt("max_deferred_stat_entries",
                getConfig().getInt("max_deferred_stat_entries", 2000), 2000);

        // Loaded only as a presence check. If the class is missing, ClassNotFoundException
        // propagates out of onEnable after the settings have already been read.
        Class.forName("com.artemis.the.gr8.playerstats.PlayerStats");
    }

    @Override
    protected void onDisable() throws Exception {}

    /**
     * Returns {@code true} when stat database writes should be deferred.
     * Checks the disk-io-throttler module.
     */
    public boolean shouldDeferWrites() {
        if (!deferWritesWhenIoThrottled) return false;
        return checkDiskThrottler();
    }

    public int getMaxDeferredStatEntries() { return maxDeferredStatEntries; }

    private boolean checkDiskThrottler() {
        try {
            // Looked up by its module key on every call, so the answer tracks the module's current
            // state. A missing module, a module of another type or any error gives false.
            Object module = plugin.moduleManager().all().get("disk-io-throttler");
            if (!(module instanceof DiskIoThrottlerModule io)) return false;
            return io.isDeferringWrites();
        } catch (Throwable ignored) {
            return false;
        }
    }
}
