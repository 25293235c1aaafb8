/*
 * Samples the JVM's garbage collector counters on a repeating async task and splits collectors
 * into young and old groups by name. The difference from the previous sample becomes per-minute
 * collection rates and the share of wall time spent collecting. onEnable and reload both read
 * config, snapshot a baseline and schedule the task; the check and snapshot methods share the
 * prev* fields and are synchronized on the module. Getters expose the latest volatile results and
 * the adaptive threshold's verdict.
 */
package dev.belrirex.performancex.modules.gcpressure;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.perf.AdaptiveThreshold;
import dev.belrirex.performancex.core.scheduler.TaskHandle;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Monitors Garbage Collection pressure and, when GC is consuming too much
 * time, logs a warning and issues a GC hint.
 *
 * Features:
 *   - Young/old GC rate tracking
 *   - GC time percentage monitoring with an adaptive threshold
 *   - Rate-limited System.gc() hints
 */
public final class GCPressureMonitorModule extends AbstractModule {

    public static final String ID = "gc-pressure-monitor";

    /**
     * Fed every GC-time percentage sample and consulted only by isUnderPressure, independently of
     * the fixed gcTimePercentWarn comparison.
     */
    private final AdaptiveThreshold gcPressure = new AdaptiveThreshold(10.0, 6.0, 0.20);

    // Configurable parameters
    private int checkIntervalSeconds = 10;
    /**
     * Per-minute collection counts, compared with a strict greater-than, that trigger the
     * rate-only warning.
     */
    private int youngGcRateWarn = 30;
    private int oldGcRateWarn = 5;
    private double gcTimePercentWarn = 10.0;
    /**
     * Overwritten by readConfig from a seconds value times 1000; 120 seconds gives this same
     * 120000.
     */
    private long gcHintCooldownMs = 120_000L;
    private boolean notifyOnPressure = true;

    // State
    private TaskHandle checkTask;
    /**
     * Cumulative collector totals at the last sample; each check subtracts these to get the
     * activity since then.
     */
    private long prevYoungGcCount;
    private long prevYoungGcTimeMs;
    private long prevOldGcCount;
    private long prevOldGcTimeMs;
    private long prevCheckTimeMs;
    /**
     * Starts at zero, so the first over-threshold check always passes the cooldown test and issues
     * a hint.
     */
    private long lastGcHintMs;

    // Statistics
    private volatile double lastYoungGcRate;
    private volatile double lastOldGcRate;
    /**
     * Volatile because the getters are read from other threads while the async task writes these.
     */
    private volatile double lastGcTimePercent;
    private volatile int gcHintCount;

    public GCPressureMonitorModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() { return ID; }

    @Override
    public String displayName() { return "GC Pressure Monitor"; }

    @Override
    protected void onEnable() throws Exception {
        readConfig();
        snapshotBaseline();

        // The scheduler counts 20 ticks per second, so 10 seconds gives 200 ticks; the floor of 20
        // keeps a zero or negative setting at one check per second.
        long intervalTicks = Math.max(20L, checkIntervalSeconds * 20L);
        this.checkTask = plugin.scheduler().repeatAsync(intervalTicks, intervalTicks, () -> {
            long t0 = System.nanoTime();
            checkGcPressure();
            recordTickNanos(System.nanoTime() - t0);
        });
    }

    @Override
    public void reload() {
        // Cancelling first keeps two repeating checks from running at once after a reload.
        if (checkTask != null) { checkTask.cancel(); checkTask = null; }
        readConfig();
        snapshotBaseline();
        long intervalTicks = Math.max(20L, checkIntervalSeconds * 20L);
        this.checkTask = plugin.scheduler().repeatAsync(intervalTicks, intervalTicks, () -> {
            long t0 = System.nanoTime();
            checkGcPressure();
            recordTickNanos(System.nanoTime() - t0);
        });
    }

    @Override
    protected void onDisable() throws Exception {
        if (checkTask != null) { checkTask.cancel(); checkTask = null; }
    }

    // ─── GC Monitoring ───────────────────────────────────────────────

    private synchronized void checkGcPressure() {
        long youngCount = 0, youngTime = 0;
        long oldCount = 0, oldTime = 0;

        try {
            List<GarbageCollectorMXBean> beans = ManagementFactory.getGarbageCollectorMXBeans();
            for (GarbageCollectorMXBean gc : beans) {
                // Any collector whose name matches none of these substrings is counted as old.
                String name = gc.getName().toLowerCase();
                if (name.contains("young") || name.contains("minor") ||
                    name.contains("scavenge") || name.contains("copy") ||
                    name.contains("parnew") || name.contains("g1 young")) {
                    youngCount += gc.getCollectionCount();
                    youngTime += gc.getCollectionTime();
                } else {
                    // G1 Old, ZGC, Shenandoah, Serial, PS MarkSweep
                    oldCount += gc.getCollectionCount();
                    oldTime += gc.getCollectionTime();
                }
            }
        } catch (Throwable t) {
            // Leaves the baseline untouched, so the next successful check measures across both
            // intervals.
            return;
        }

        long now = System.currentTimeMillis();
        long elapsed = now - prevCheckTimeMs;
        // A clock that stood still or went backwards would divide by zero or give negative rates,
        // so the baseline is restarted instead.
        if (elapsed <= 0) { snapshotBaseline(); return; }

        double elapsedSec = elapsed / 1000.0;
        // Example: 5 young collections in 10 seconds give 5 / 10 × 60 = 30 per minute, which
        // equals the default limit and so does not warn.
        lastYoungGcRate = (youngCount - prevYoungGcCount) / elapsedSec * 60.0; // per minute
        lastOldGcRate = (oldCount - prevOldGcCount) / elapsedSec * 60.0;

        long totalGcTimeDelta = (youngTime - prevYoungGcTimeMs) + (oldTime - prevOldGcTimeMs);
        // Example: 1500 ms of collection time over a 10000 ms interval gives 15%, above the
        // default limit of 10%.
        lastGcTimePercent = totalGcTimeDelta * 100.0 / elapsed;

        // Update adaptive threshold
        gcPressure.sample(lastGcTimePercent);

        // Check if GC pressure exceeds threshold
        if (lastGcTimePercent > gcTimePercentWarn) {
            if (notifyOnPressure) {
                plugin.getLogger().warning("[GC Pressure] GC time: "
                    + String.format("%.1f%%", lastGcTimePercent) + " | Young: "
                    + String.format("%.0f", lastYoungGcRate) + "/min | Old: "
                    + String.format("%.0f", lastOldGcRate) + "/min");
            }

            // Trigger GC hint (not guaranteed but JVM may respond)
            if (now - lastGcHintMs > gcHintCooldownMs) {
                System.gc();
                lastGcHintMs = now;
                gcHintCount++;
            }
        } else if (lastYoungGcRate > youngGcRateWarn || lastOldGcRate > oldGcRateWarn) {
            if (notifyOnPressure) {
                plugin.getLogger().warning("[GC Pressure] GC rate high | Young: "
                    + String.format("%.0f", lastYoungGcRate) + "/min | Old: "
                    + String.format("%.0f", lastOldGcRate) + "/min");
            }
        }

        // Update baseline
        prevYoungGcCount = youngCount;
        // Runs on every completed check, whichever branch fired, so the next deltas cover only the
        // next interval.
        prevYoungGcTimeMs = youngTime;
        prevOldGcCount = oldCount;
        prevOldGcTimeMs = oldTime;
        prevCheckTimeMs = now;
    }

    /**
     * Rebuilds the totals from zero; if enumeration fails partway, the partial sums remain, but
     * the timestamp is always refreshed.
     */
    private synchronized void snapshotBaseline() {
        prevYoungGcCount = 0;
        prevYoungGcTimeMs = 0;
        prevOldGcCount = 0;
        prevOldGcTimeMs = 0;
        try {
            List<GarbageCollectorMXBean> beans = ManagementFactory.getGarbageCollectorMXBeans();
            for (GarbageCollectorMXBean gc : beans) {
                String name = gc.getName().toLowerCase();
                if (name.contains("young") || name.contains("minor") ||
                    name.contains("scavenge") || name.contains("copy") ||
                    name.contains("parnew") || name.contains("g1 young")) {
                    prevYoungGcCount += gc.getCollectionCount();
                    prevYoungGcTimeMs += gc.getCollectionTime();
                } else {
                    prevOldGcCount += gc.getCollectionCount();
                    prevOldGcTimeMs += gc.getCollectionTime();
                }
            }
        } catch (Throwable t) { /* ignore */ }
        prevCheckTimeMs = System.currentTimeMillis();
    }

    // ─── Config ──────────────────────────────────────────────────────

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        checkIntervalSeconds = cfg.getInt("check_interval_seconds", 10);
        youngGcRateWarn = cfg.getInt("young_gc_rate_warn", 30);
        oldGcRateWarn = cfg.getInt("old_gc_rate_warn", 5);
        gcTimePercentWarn = cfg.getDouble("gc_time_percent_warn", 10.0);
        // Converts configured seconds to milliseconds for comparison with currentTimeMillis
        // differences.
        gcHintCooldownMs = cfg.getLong("gc_hint_cooldown_seconds", 120) * 1000L;
        notifyOnPressure = cfg.getBoolean("notify_on_pressure", true);
    }

    // ─── Public API ──────────────────────────────────────────────────

    public double lastYoungGcRate() { return lastYoungGcRate; }
    public double lastOldGcRate() { return lastOldGcRate; }
    public double lastGcTimePercent() { return lastGcTimePercent; }
    public int gcHintCount() { return gcHintCount; }
    /**
     * Reflects the adaptive threshold's view of the sampled percentages, which can differ from
     * whether the fixed warning fired.
     */
    public boolean isUnderPressure() { return gcPressure.shouldActivate(); }
}
