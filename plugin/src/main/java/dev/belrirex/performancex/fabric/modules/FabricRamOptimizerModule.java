/*
 * Samples JVM heap usage on an async repeating task, logging a warning above one percentage and
 * requesting a garbage collection above another. onEnable converts the configured seconds to ticks
 * at 20 per second, so the default 30 becomes a 600-tick delay and period. onDisable cancels the
 * task. heapPercent repeats the same calculation for callers that want a reading on demand.
 */
package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricScheduler;

/**
 * Fabric RAM Optimizer — heap monitoring and GC hints.
 */
public final class FabricRamOptimizerModule extends FabricAbstractModule {

    private int gcThresholdPercent;
    private int alertThresholdPercent;
    private int checkIntervalSeconds;

    private TaskHandle checkTask = TaskHandle.NOOP;

    public FabricRamOptimizerModule(FabricScheduler scheduler, FabricConfig config) {
        super(scheduler, config);
    }

    @Override public String id()          { return "ram-optimizer"; }
    @Override public String displayName() { return "RAM Optimizer (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        gcThresholdPercent    = cfg.getInt("gc_threshold_percent", 85);
        alertThresholdPercent = cfg.getInt("alert_threshold_percent", 90);
        checkIntervalSeconds  = cfg.getInt("check_interval_seconds", 30);
        checkTask = scheduler.repeatAsync(
                checkIntervalSeconds * 20L, checkIntervalSeconds * 20L,
                this::checkHeap);
    }

    @Override
    protected void onDisable() {
        checkTask.cancel();
        checkTask = TaskHandle.NOOP;
    }

    private void checkHeap() {
        Runtime rt = Runtime.getRuntime();
        long used  = rt.totalMemory() - rt.freeMemory();
        long max   = rt.maxMemory();
        // Used heap is allocated minus free, measured against the maximum; integer division
        // truncates, so 768 used of 1024 max gives 76800 / 1024 = 75.
        int  pct   = (int) (used * 100L / max);

        // The two checks are independent: with the defaults 90 and 85, a reading of 92 both warns
        // and requests GC, while 87 only requests GC.
        if (pct >= alertThresholdPercent) {
            LOGGER.warning("[ram-optimizer] Heap at " + pct + "% — consider increasing -Xmx.");
        }
        if (pct >= gcThresholdPercent) {
            LOGGER.info("[ram-optimizer] Heap at " + pct + "% — requesting GC.");
            System.gc();
        }
    }

    public int heapPercent() {
        Runtime rt = Runtime.getRuntime();
        long used = rt.totalMemory() - rt.freeMemory();
        long max  = rt.maxMemory();
        return (int) (used * 100L / max);
    }
}
