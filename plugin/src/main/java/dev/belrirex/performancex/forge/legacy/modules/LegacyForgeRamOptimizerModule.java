package dev.belrirex.performancex.forge.legacy.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.legacy.LegacyForgeAbstractModule;
import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.LegacyForgeScheduler;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Monitors JVM heap usage and mitigates memory pressure with three independent
 * mechanisms:
 *
 * <ul>
 *   <li><b>Threshold GC</b> — calls {@link System#gc()} when heap usage
 *       crosses {@code threshold_gc.threshold_percent}, subject to a cooldown.</li>
 *   <li><b>Scheduled GC</b> — triggers a GC at a fixed tick interval.</li>
 *   <li><b>OOM alert</b> — logs a critical warning when heap usage is dangerously
 *       high, encouraging operators to investigate.</li>
 * </ul>
 *
 * None of the mechanisms modify heap allocation settings.
 *
 * <h3>Config keys (module namespace {@code ram-optimizer})</h3>
 * <pre>
 * check.interval_seconds             int     10
 * threshold_gc.enabled               boolean true
 * threshold_gc.threshold_percent     int     85
 * threshold_gc.cooldown_seconds      int     120
 * scheduled_gc.enabled               boolean false
 * scheduled_gc.interval_minutes      int     60
 * alert.enabled                      boolean false
 * alert.threshold_percent            int     90
 * alert.cooldown_seconds             int     300
 * </pre>
 *
 */
public final class LegacyForgeRamOptimizerModule extends LegacyForgeAbstractModule {

    /**
     * Config seconds are converted to ticks at 20 per second, e.g. 10 s → 200 ticks; the long
     * multiplier keeps the product clear of int overflow.
     */
    private long checkIntervalTicks;
    private boolean thresholdGcEnabled;
    private int thresholdPercent;
    private long thresholdCooldownMs;
    private boolean scheduledGcEnabled;
    private long scheduledGcIntervalTicks;
    private boolean alertEnabled;
    private int alertPercent;
    private long alertCooldownMs;

    // Lifetime GC counters and cooldown timestamps
    private final AtomicInteger thresholdGcCount = new AtomicInteger();
    private final AtomicInteger scheduledGcCount = new AtomicInteger();
    private final AtomicLong lastThresholdGcMs = new AtomicLong();
    private final AtomicLong lastAlertMs = new AtomicLong();
    private volatile int lastHeapPercent;

    private TaskHandle checkTask = TaskHandle.NOOP;
    private TaskHandle scheduledGcTask = TaskHandle.NOOP;

    public LegacyForgeRamOptimizerModule(LegacyForgeScheduler scheduler, LegacyForgeConfig config) {
        super(scheduler, config);
    }

    @Override public String id() { return "ram-optimizer"; }
    @Override public String displayName() { return "RAM Optimizer (Forge Legacy)"; }

    @Override
    protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig("ram-optimizer");
        checkIntervalTicks = cfg.getInt("check.interval_seconds", 10) * 20L;
        thresholdGcEnabled = cfg.getBoolean("threshold_gc.enabled", true);
        thresholdPercent = cfg.getInt("threshold_gc.threshold_percent", 85);
        // Cooldowns are kept in milliseconds so they compare directly with
        // System.currentTimeMillis(); 120 s → 120,000 ms.
        thresholdCooldownMs = cfg.getInt("threshold_gc.cooldown_seconds", 120) * 1000L;
        scheduledGcEnabled = cfg.getBoolean("scheduled_gc.enabled", false);
        long intervalMin = cfg.getInt("scheduled_gc.interval_minutes", 60);
        // Minutes to ticks: 60 min × 60 × 20 = 72,000 ticks between scheduled GCs.
        scheduledGcIntervalTicks = intervalMin * 60L * 20L;
        alertEnabled = cfg.getBoolean("alert.enabled", false);
        alertPercent = cfg.getInt("alert.threshold_percent", 90);
        alertCooldownMs = cfg.getInt("alert.cooldown_seconds", 300) * 1000L;

        // The heap check always runs, even when threshold GC and the alert are both off, because
        // it also feeds heapPercent() and the scheduled GC log line.
        checkTask = scheduler.repeatGlobal(checkIntervalTicks, checkIntervalTicks,
                this::checkHeap);

        if (scheduledGcEnabled) {
            scheduledGcTask = scheduler.repeatGlobal(scheduledGcIntervalTicks,
                    scheduledGcIntervalTicks, this::runScheduledGc);
        }
    }

    @Override
    protected void onDisable() {
        // Each handle goes back to NOOP, so a repeated disable, or one where scheduled GC never
        // started, cancels nothing real.
        checkTask.cancel();
        checkTask = TaskHandle.NOOP;
        scheduledGcTask.cancel();
        scheduledGcTask = TaskHandle.NOOP;
    }

    // ── internal ──────────────────────────────────────────────────────────────

    private void checkHeap() {
        Runtime rt = Runtime.getRuntime();
        long used = rt.totalMemory() - rt.freeMemory();
        long max = rt.maxMemory();
        // This is a percent of the maximum heap, not the committed heap; e.g. 3,400 MB used of
        // 4,000 MB max → 85. A non-positive max reports 0 rather than dividing by it.
        int pct = max <= 0 ? 0 : (int) (used * 100L / max);
        lastHeapPercent = pct;

        if (thresholdGcEnabled && pct >= thresholdPercent) {
            long now = System.currentTimeMillis();
            // The stamp starts at 0, so the first crossing requests GC at once; later crossings
            // wait out the cooldown.
            if (now - lastThresholdGcMs.get() >= thresholdCooldownMs) {
                lastThresholdGcMs.set(now);
                thresholdGcCount.incrementAndGet();
                // This is only a request the JVM may ignore, so the counter counts requests, not
                // collections.
                System.gc();
                LOGGER.info("[RamOptimizer] Heap at {}% — GC requested.", pct);
            }
        }

        // This is checked separately from threshold GC, so one check can both request GC and warn;
        // pct is the reading from before any GC.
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
        // Reports the percent from the last heap check, not a fresh reading after this GC.
        LOGGER.info("[RamOptimizer] Scheduled GC triggered (heap {}%).", lastHeapPercent);
    }

    // ── public API ────────────────────────────────────────────────────────────

    public int heapPercent() { return lastHeapPercent; }
    /**
     * Lifetime total; onDisable resets neither counter.
     */
    public int totalGcCount() {
        return thresholdGcCount.get() + scheduledGcCount.get();
    }
}
