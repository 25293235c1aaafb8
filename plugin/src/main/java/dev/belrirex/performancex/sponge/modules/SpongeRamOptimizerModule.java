/*
 * Checks heap usage on a repeating async task and reacts at two thresholds. onEnable converts the
 * configured seconds into ticks for the scheduler. Each checkHeap run computes the usage
 * percentage, logs a warning at the alert level and requests a collection at the GC level; the two
 * checks are independent. heapPercent computes the same figure on demand.
 */
package dev.belrirex.performancex.sponge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.sponge.SpongeAbstractModule;
import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.SpongeScheduler;

/**
 * Sponge implementation of {@code RamOptimizerModule}.
 *
 * <p>Monitors heap usage every {@code check_interval_seconds}. Logs a warning when usage
 * reaches {@code alert_threshold_percent} and calls {@link System#gc()} when usage reaches
 * {@code gc_threshold_percent}.
 */
public final class SpongeRamOptimizerModule extends SpongeAbstractModule {

    private int gcThresholdPercent;
    private int alertThresholdPercent;
    private int checkIntervalSeconds;

    private TaskHandle checkTask = TaskHandle.NOOP;

    public SpongeRamOptimizerModule(final SpongeScheduler scheduler,
                                    final SpongeConfig config) {
        super(scheduler, config);
    }

    @Override
    public String id() {
        return "ram-optimizer";
    }

    @Override
    public String displayName() {
        return "RAM Optimizer (Sponge)";
    }

    @Override
    protected void onEnable() {
        final SpongeConfig cfg = moduleConfig();
        gcThresholdPercent = cfg.getInt("gc_threshold_percent", 85);
        alertThresholdPercent = cfg.getInt("alert_threshold_percent", 90);
        checkIntervalSeconds = cfg.getInt("check_interval_seconds", 30);

        // Seconds times 20 ticks, so the default 30 becomes 600 ticks. The long literal makes the
        // multiplication run in long arithmetic.
        final long intervalTicks = checkIntervalSeconds * 20L;
        checkTask = scheduler.repeatAsync(intervalTicks, intervalTicks, this::checkHeap);
    }

    @Override
    protected void onDisable() {
        checkTask.cancel();
        checkTask = TaskHandle.NOOP;
    }

    private void checkHeap() {
        final Runtime rt = Runtime.getRuntime();
        // Used memory is the allocated heap minus its free part. The percentage is then taken
        // against maxMemory, not against the currently allocated total.
        final long used = rt.totalMemory() - rt.freeMemory();
        final long max = rt.maxMemory();
        // Integer division truncates, so 3.45 GB used of 4 GB gives 86 rather than 86.25.
        final int pct = (int) (used * 100L / max);

        if (pct >= alertThresholdPercent) {
            LOGGER.warning("[ram-optimizer] Heap at " + pct + "% — consider increasing -Xmx.");
        }

        // With the defaults (GC at 85, alert at 90), a reading of 92 both warns and requests GC,
        // while 87 only requests GC.
        if (pct >= gcThresholdPercent) {
            LOGGER.info("[ram-optimizer] Heap at " + pct + "% — requesting GC.");
            System.gc();
        }
    }

    /** Returns current JVM heap usage as a percentage of the maximum heap. */
    public int heapPercent() {
        final Runtime rt = Runtime.getRuntime();
        // Same formula as checkHeap, computed fresh on each call rather than cached from the last
        // check.
        return (int) ((rt.totalMemory() - rt.freeMemory()) * 100L / rt.maxMemory());
    }
}
