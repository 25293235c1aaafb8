/*
 * Checks heap use at a configured interval. When the used share of the maximum heap reaches a
 * threshold, it logs the figure and calls System.gc(), which the JVM may treat only as a hint.
 */
package dev.belrirex.performancex.velocity.modules;

import dev.belrirex.performancex.velocity.VelocityAbstractModule;
import dev.belrirex.performancex.velocity.VelocityConfig;
import dev.belrirex.performancex.velocity.VelocityScheduler;

/**
 * Periodically requests a GC hint if heap usage exceeds a configured threshold.
 */
public final class VelocityRamOptimizerModule extends VelocityAbstractModule {

    public static final String ID = "ram-optimizer";
    @Override public String id() { return ID; }

    private int gcThresholdPct;
    private long checkIntervalMs;

    public VelocityRamOptimizerModule(VelocityScheduler scheduler, VelocityConfig config) {
        super(scheduler, config);
    }

    @Override
    protected void onEnable() {
        var cfg = moduleConfig();
        gcThresholdPct  = cfgInt(cfg, "gc_threshold_pct", 80);
        checkIntervalMs = cfgLong(cfg, "check_interval_ms", 15_000L);
        keep(scheduler.repeat(checkIntervalMs, checkIntervalMs, this::checkHeap));
        LOG.info("[PerformanceX] Velocity RAM optimizer enabled (threshold=" + gcThresholdPct + "%).");
    }

    @Override
    protected void onDisable() {}

    private void checkHeap() {
        Runtime rt = Runtime.getRuntime();
        long used = rt.totalMemory() - rt.freeMemory();
        long max  = rt.maxMemory();
        // Integer percent, rounded down: 850 MB used of a 1000 MB maximum gives 85, which triggers
        // the request under the default threshold of 80.
        int pct   = (int) (used * 100 / max);
        if (pct >= gcThresholdPct) {
            // used/1024/1024 converts bytes to whole mebibytes by integer division.
            LOG.info("[PerformanceX] Proxy heap at " + pct + "% (" + used/1024/1024 + " MB) — requesting GC.");
            System.gc();
        }
    }
}
