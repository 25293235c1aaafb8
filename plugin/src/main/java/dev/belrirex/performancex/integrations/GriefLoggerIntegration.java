/*
 * Reads two settings when enabled and reports whether GriefLogger's writes should be held back. It
 * does this by asking the disk-io-throttler module, at call time, whether it is deferring writes.
 * Enabling fails if the GriefLogger main class cannot be loaded. The deferred-entry limit is only
 * stored and exposed here.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;
import dev.belrirex.performancex.modules.diskiothrottler.DiskIoThrottlerModule;

/**
 * Integration for GriefLogger.
 * Reports whether GriefLogger's writes should be deferred while the DiskIoThrottler
 * module is deferring writes, to avoid compounding I/O pressure.
 */
public final class GriefLoggerIntegration extends AbstractIntegration {

    public static final String ID = "grieflogger";

    private boolean deferWritesWhenIoThrottled;
    private int     maxDeferredLogEntries;

    public GriefLoggerIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String id() { return ID; }
    @Override public String pluginName() { return "GriefLogger"; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        deferWritesWhenIoThrottled = getConfig().getBoolean("defer_writes_when_io_throttled", true);
        // The raw config value goes through the validator with 1000 passed as its fallback.
        maxDeferredLogEntries      = v.positiveInt("max_deferred_log_entries",
                getConfig().getInt("max_deferred_log_entries", 1000), 1000);

        // Class.forName throws when the class is absent, which makes enable fail; the returned
        // class is not kept.
        Class.forName("me.thevipershow.grieflogger.GriefLogger");
    }

    @Override
    protected void onDisable() throws Exception {
    }

    /**
     * Returns true when log writes should be deferred because
     * DiskIoThrottler is actively deferring writes.
     */
    public boolean shouldDeferWrites() {
        // With the setting off, the throttler module is never consulted.
        if (!deferWritesWhenIoThrottled) return false;
        try {
            // The module is looked up on every call. If it is missing or of another type, the
            // result is false, and any exception from the lookup also gives false.
            Object mod = plugin.moduleManager().all().get("disk-io-throttler");
            if (mod instanceof DiskIoThrottlerModule d) {
                return d.isDeferringWrites();
            }
        } catch (Throwable ignored) {}
        return false;
    }

    public boolean isDeferWritesWhenIoThrottled() { return deferWritesWhenIoThrottled; }
    public int getMaxDeferredLogEntries()          { return maxDeferredLogEntries; }
}
