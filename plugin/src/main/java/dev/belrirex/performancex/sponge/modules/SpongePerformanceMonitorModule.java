package dev.belrirex.performancex.sponge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.sponge.SpongeAbstractModule;
import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.SpongeScheduler;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * Sponge implementation of the performance-monitor module.
 * Tracks TPS from scheduler tick timings; provides 1m/5m/15m rolling averages.
 *
 * <p>TPS is estimated by recording the wall-clock delta between consecutive
 * scheduler ticks.
 */
public final class SpongePerformanceMonitorModule extends SpongeAbstractModule {

    /**
     * These counts assume one heartbeat per tick. At 10 TPS, 1 200 samples span about 2 minutes,
     * not 1.
     */
    private static final int SAMPLES_1M  = 20 * 60;    // 1 minute @ 20 ticks/s
    private static final int SAMPLES_5M  = 20 * 300;   // 5 minutes
    private static final int SAMPLES_15M = 20 * 900;   // 15 minutes
    private static final double MAX_TPS  = 20.0;

    /** Rolling buffer of per-tick TPS estimates, newest last. */
    private final Deque<Double> samples = new ArrayDeque<>(SAMPLES_15M + 1);

    private long lastNanos = 0;

    private TaskHandle heartbeatTask = TaskHandle.NOOP;

    public SpongePerformanceMonitorModule(SpongeScheduler scheduler, SpongeConfig config) {
        super(scheduler, config);
    }

    @Override public String id()          { return "monitor"; }
    @Override public String displayName() { return "Performance Monitor (Sponge)"; }

    @Override
    protected void onEnable() {
        // Seeding here keeps the first delta measured from enable rather than from an arbitrary
        // nanoTime origin.
        lastNanos = System.nanoTime();
        // Schedule a repeating task every tick to record TPS samples
        heartbeatTask = scheduler.repeatGlobal(1L, 1L, this::heartbeat);
    }

    @Override
    protected void onDisable() {
        heartbeatTask.cancel();
        heartbeatTask = TaskHandle.NOOP;
        // Clearing lets a re-enable start fresh. Until samples build up, the averages cover only
        // what exists.
        samples.clear();
    }

    // ── Sampling ─────────────────────────────────────────────────────────────

    private void heartbeat() {
        long now   = System.nanoTime();
        long delta = now - lastNanos;
        lastNanos  = now;

        // Each tick should take 50 ms (1e9 / 20 nanoseconds).
        // Convert delta into an estimated TPS (capped at MAX_TPS).
        double instantTps = delta <= 0 ? MAX_TPS : Math.min(MAX_TPS, 1_000_000_000.0 / delta);

        // Readers use the same lock, so averages never see the deque mid-update.
        synchronized (samples) {
            samples.addLast(instantTps);
            while (samples.size() > SAMPLES_15M) samples.pollFirst();
        }
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /** Returns the 1-minute rolling-average TPS. */
    public double tps1m()  { return average(SAMPLES_1M);  }
    /** Returns the 5-minute rolling-average TPS. */
    public double tps5m()  { return average(SAMPLES_5M);  }
    /** Returns the 15-minute rolling-average TPS. */
    public double tps15m() { return average(SAMPLES_15M); }

    /**
     * Returns {@code true} if server TPS is below {@code threshold}.
     * Used by other modules to adapt behaviour during lag.
     */
    public boolean isLagging(double threshold) {
        return tps1m() < threshold;
    }

    private double average(int maxSamples) {
        synchronized (samples) {
            // An empty buffer reports 20, so dependent modules see no lag before the first
            // heartbeat.
            if (samples.isEmpty()) return MAX_TPS;
            int count = 0;
            double sum = 0.0;
            // Walk from the newest sample backwards
            for (Iterator<Double> it = samples.descendingIterator(); it.hasNext(); ) {
                sum += it.next();
                // With fewer samples than the window, all samples are averaged.
                if (++count >= maxSamples) break;
            }
            return count == 0 ? MAX_TPS : sum / count;
        }
    }
}
