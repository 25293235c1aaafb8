package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricScheduler;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Tracks overall tick cost and per-window peak MSPT.
 * <p>
 * A {@code repeatGlobal(1, 1)} task fires every tick and records the elapsed
 * wall-clock time since the previous tick. Averages and peaks over a rolling
 * window of {@value #WINDOW} samples are cached for the accessors. If
 * {@code log_peaks} is enabled, a second task fires every {@value #WINDOW}
 * ticks and prints a warning when the peak reaches {@code peak_log_threshold_ms}.
 */
public final class FabricTickProfilerModule extends FabricAbstractModule {

    private static final int WINDOW = 100;

    private final AtomicLong totalTickNanos = new AtomicLong(0L);
    private volatile double  cachedMsptAvg  = 0.0;
    private volatile double  cachedMsptPeak = 0.0;

    /**
     * Capacity is WINDOW + 1 because a sample is added before the oldest one is trimmed.
     */
    private final Deque<Long> samples = new ArrayDeque<>(WINDOW + 1);
    private long lastNs = 0L;

    private TaskHandle profileTask = TaskHandle.NOOP;
    private TaskHandle reportTask  = TaskHandle.NOOP;

    public FabricTickProfilerModule(final FabricScheduler scheduler,
                                    final FabricConfig serverConfig) {
        super(scheduler, serverConfig);
    }

    @Override
    public String id() { return "tick-profiler"; }

    @Override
    public String displayName() { return "Tick Profiler (Fabric)"; }

    @Override
    protected void onEnable() {
        final FabricConfig cfg = moduleConfig();
        final boolean  logPeaks          = cfg.getBoolean("log_peaks", false);
        final double   peakLogThresholdMs = cfg.getDouble("peak_log_threshold_ms", 100.0);

        profileTask = scheduler.repeatGlobal(1L, 1L, this::recordTick);

        if (logPeaks) {
            // Runs asynchronously every WINDOW ticks and reads only the volatile cached values,
            // never the sample deque.
            reportTask = scheduler.repeatAsync(WINDOW, WINDOW, () -> {
                if (cachedMsptPeak >= peakLogThresholdMs) {
                    LOGGER.warning("[tick-profiler] Peak MSPT: "
                            + String.format("%.1f", cachedMsptPeak)
                            + "ms (avg: " + String.format("%.1f", cachedMsptAvg) + "ms)");
                }
            });
        }
    }

    @Override
    protected void onDisable() {
        profileTask.cancel(); reportTask.cancel();
        profileTask = TaskHandle.NOOP; reportTask = TaskHandle.NOOP;
        // Resetting lastNs makes the next enable start without an interval spanning the disabled
        // period.
        samples.clear(); lastNs = 0L;
    }

    private void recordTick() {
        final long now = System.nanoTime();
        // A value of 0 means no previous tick. The first run after enable only stores the
        // timestamp and records no sample.
        if (lastNs != 0L) {
            // This is wall-clock time between two runs of this task, so it covers the whole server
            // tick, not just this method.
            final long intervalNs = now - lastNs;
            totalTickNanos.addAndGet(intervalNs);

            synchronized (samples) {
                samples.addLast(intervalNs);
                if (samples.size() > WINDOW) samples.removeFirst();

                long sum = 0L, peak = 0L;
                for (final long s : samples) { sum += s; if (s > peak) peak = s; }
                final int n = samples.size();
                // The sum is divided as a long in nanoseconds before converting. For example,
                // 50_000_000 and 51_000_001 ns average to 50_500_000 ns, which is 50.5 ms.
                cachedMsptAvg  = n > 0 ? (sum / n) / 1_000_000.0 : 0.0;
                cachedMsptPeak = peak / 1_000_000.0;
            }
        }
        lastNs = now;
    }

    // ------------------------------------------------------------------------
    // Public accessors
    // ------------------------------------------------------------------------

    /** Rolling average MSPT over the last {@value #WINDOW} ticks. */
    public double msptAverage() { return cachedMsptAvg; }

    /** Peak MSPT across the last {@value #WINDOW} ticks. */
    public double msptPeak() { return cachedMsptPeak; }

    /** Total nanoseconds spent across all recorded ticks this run. */
    public long totalNanos() { return totalTickNanos.get(); }
}
