/*
 * Samples JVM heap use on a fixed interval. Depending on config, it requests a garbage collection
 * when use crosses one threshold, logs a warning at a second threshold, and requests collections
 * on a separate fixed schedule. onEnable converts the configured seconds and minutes into ticks or
 * milliseconds and starts the repeating tasks, and onDisable cancels them. checkHeap stores the
 * latest percentage, which runScheduledGc logs and heapPercent returns. Both GC paths feed the
 * counters that totalGcCount adds up.
 */
package dev.belrirex.performancex.forge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.ForgeAbstractModule;
import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.ForgeScheduler;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class ForgeRamOptimizerModule extends ForgeAbstractModule {

    private long checkIntervalTicks;
    private boolean thresholdGcEnabled;
    private int thresholdPercent;
    private long thresholdCooldownMs;
    private boolean scheduledGcEnabled;
    private long scheduledGcIntervalTicks;
    private boolean alertEnabled;
    private int alertPercent;
    private long alertCooldownMs;

    private TaskHandle checkTask = TaskHandle.NOOP;
    private TaskHandle scheduledGcTask = TaskHandle.NOOP;

    private final AtomicInteger thresholdGcCount = new AtomicInteger();
    private final AtomicInteger scheduledGcCount = new AtomicInteger();
    private final AtomicLong lastThresholdGcMs = new AtomicLong();
    private final AtomicLong lastAlertMs = new AtomicLong();
    private volatile int lastHeapPercent;

    public ForgeRamOptimizerModule(ForgeScheduler scheduler, ForgeConfig config) {
        super(scheduler, config);
    }

    @Override public String id() { return "ram-optimizer"; }
    @Override public String displayName() { return "RAM Optimizer (Forge)"; }

    @Override
    protected void onEnable() {
        var cfg = config.moduleConfig(id());
        // Seconds become ticks at 20 per second, so the default of 10 gives a check every 200
        // ticks.
        checkIntervalTicks = cfg.getInt("check.interval_seconds", 10) * 20L;
        thresholdGcEnabled = cfg.getBoolean("threshold_gc.enabled", true);
        thresholdPercent = cfg.getInt("threshold_gc.threshold_percent", 85);
        thresholdCooldownMs = cfg.getInt("threshold_gc.cooldown_seconds", 120) * 1000L;
        scheduledGcEnabled = cfg.getBoolean("scheduled_gc.enabled", false);
        long intervalMin = cfg.getInt("scheduled_gc.interval_minutes", 60);
        // The default 60 minutes × 60 × 20 gives 72,000 ticks between scheduled collections.
        scheduledGcIntervalTicks = intervalMin * 60L * 20L;
        alertEnabled = cfg.getBoolean("alert.enabled", false);
        alertPercent = cfg.getInt("alert.threshold_percent", 90);
        alertCooldownMs = cfg.getInt("alert.cooldown_seconds", 300) * 1000L;

        checkTask = scheduler.repeatGlobal(checkIntervalTicks, checkIntervalTicks, this::checkHeap);

        if (scheduledGcEnabled) {
            scheduledGcTask = scheduler.repeatGlobal(scheduledGcIntervalTicks, scheduledGcIntervalTicks,
                    this::runScheduledGc);
        }
    }

    @Override
    protected void onDisable() {
        checkTask.cancel();
        checkTask = TaskHandle.NOOP;
        scheduledGcTask.cancel();
        scheduledGcTask = TaskHandle.NOOP;
    }

    private void checkHeap() {
        Runtime rt = Runtime.getRuntime();
        long used = rt.totalMemory() - rt.freeMemory();
        long max = rt.maxMemory();
        // The percentage is of the maximum heap, not of the currently allocated heap: 3,400 MB
        // used of a 4,000 MB max gives 85, which meets the default threshold. A max of 0 or less
        // reports 0.
        int pct = max <= 0L ? 0 : (int) (used * 100L / max);
        lastHeapPercent = pct;

        if (thresholdGcEnabled && pct >= thresholdPercent) {
            long now = System.currentTimeMillis();
            // lastThresholdGcMs starts at 0, so the first crossing always passes. After that, the
            // default 120,000 ms cooldown allows at most one request every two minutes.
            if (now - lastThresholdGcMs.get() >= thresholdCooldownMs) {
                lastThresholdGcMs.set(now);
                thresholdGcCount.incrementAndGet();
                System.gc();
                LOGGER.info("[RamOptimizer] Heap at {}% — GC requested.", pct);
            }
        }

        // This check is independent of the GC branch above, so a single sample at 92% with the
        // defaults can both request a collection and log the warning.
        if (alertEnabled && pct >= alertPercent) {
            long now = System.currentTimeMillis();
            if (now - lastAlertMs.get() >= alertCooldownMs) {
                lastAlertMs.set(now);
                LOGGER.warn("[RamOptimizer] CRITICAL: heap at {}%! Consider restarting.", pct);
            }
        }
    }

    private void runScheduledGc() {
        scheduledGcCount.incrementAndGet();
        System.gc();
        // The percentage comes from the most recent checkHeap run, not a fresh measurement, and is
        // 0 if no check has run yet.
        LOGGER.info("[RamOptimizer] Scheduled GC triggered (heap {}%).", lastHeapPercent);
    }

    public int heapPercent() { return lastHeapPercent; }

    /**
     * Counts requests made, since System.gc() only asks the JVM to collect.
     */
    public int totalGcCount() { return thresholdGcCount.get() + scheduledGcCount.get(); }
}
