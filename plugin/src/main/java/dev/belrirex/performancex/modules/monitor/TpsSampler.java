package dev.belrirex.performancex.modules.monitor;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.scheduler.TaskHandle;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;

/**
 * Measures the time between runs of a repeating task. Scheduling is skipped when the server
 * exposes getTPS.
 */
final class TpsSampler {

    private final PerformanceXPlugin plugin;
    // Configurable via sampler.window_samples in the monitor config.
    // 600 = 30 s @ 20 tps.
    private long[] window = new long[600];
    // Configurable via sampler.cadence_ticks in the monitor config.
    // 1 = one sample per tick.
    private long cadenceTicks = 1L;
    private int writeIdx = 0;
    private int filled = 0;
    private long lastTickNanos = 0;
    private TaskHandle task;
    private final Method paperGetTps;
    private final Method paperGetAvgTick;

    TpsSampler(PerformanceXPlugin plugin) {
        this.plugin = plugin;
        Method tps = null, avg = null;
        // The lookups run once. A null method means the server lacks it, and the sampled window is
        // used instead.
        try { tps = Bukkit.class.getMethod("getTPS"); } catch (NoSuchMethodException ignored) {}
        try { avg = Bukkit.class.getMethod("getAverageTickTime"); } catch (NoSuchMethodException ignored) {}
        this.paperGetTps = tps;
        this.paperGetAvgTick = avg;
    }

    /**
     * Configure sampler tuning. Call while stopped: a running task keeps its
     * old cadence. Resizing window discards collected samples.
     */
    void configure(int windowSamples, long cadenceTicks) {
        // The window never drops below 20 samples. An unchanged size keeps the collected samples.
        int w = Math.max(20, windowSamples);
        if (this.window.length != w) {
            this.window = new long[w];
            this.writeIdx = 0;
            this.filled = 0;
        }
        this.cadenceTicks = Math.max(1L, cadenceTicks);
    }

    void start() {
        // With getTPS present no task runs and the window stays empty. mspt() then returns 0
        // unless getAverageTickTime exists.
        if (paperGetTps != null) return;
        stop();
        task = plugin.scheduler().repeatGlobal(cadenceTicks, cadenceTicks, new Runnable() {
            @Override public void run() { sample(); }
        });
    }

    void stop() {
        if (task != null) {
            try { task.cancel(); } catch (Throwable ignored) {}
            task = null;
        }
        lastTickNanos = 0;
    }

    private void sample() {
        long now = System.nanoTime();
        // The first run only records a timestamp, since an interval needs two runs. The timestamp
        // is cleared on stop, so no interval after a restart spans the stopped time.
        if (lastTickNanos != 0) {
            window[writeIdx] = now - lastTickNanos;
            // Ring buffer: once full, the oldest interval is overwritten.
            writeIdx = (writeIdx + 1) % window.length;
            if (filled < window.length) filled++;
        }
        lastTickNanos = now;
    }

    double[] tps() {
        if (paperGetTps != null) {
            try {
                Object res = paperGetTps.invoke(null);
                // Entries missing from the returned array default to 20.
                if (res instanceof double[]) {
                    double[] arr = (double[]) res;
                    return new double[]{
                            arr.length > 0 ? arr[0] : 20,
                            arr.length > 1 ? arr[1] : 20,
                            arr.length > 2 ? arr[2] : 20
                    };
                }
            } catch (Throwable ignored) {}
        }
        if (filled <= 0) return new double[]{20, 20, 20};
        long sum = 0;
        // Before the buffer wraps, writes fill indices 0..filled-1. After it wraps, every slot is
        // valid.
        for (int i = 0; i < filled; i++) sum += window[i];
        // Each sample spans cadenceTicks ticks.
        double avgNs = (double) sum / filled / cadenceTicks;
        // Capped at 20. All three values come from the same window.
        double tps = Math.min(20.0, 1_000_000_000.0 / avgNs);
        return new double[]{tps, tps, tps};
    }

    double mspt() {
        if (paperGetAvgTick != null) {
            try {
                Object res = paperGetAvgTick.invoke(null);
                if (res instanceof Double) return (Double) res;
            } catch (Throwable ignored) {}
        }
        if (filled <= 0) return 0;
        long sum = 0;
        for (int i = 0; i < filled; i++) sum += window[i];
        // Nanoseconds per tick converted to milliseconds. For example, an average of 50,000,000 ns
        // at cadence 1 gives 50 ms.
        return (double) sum / filled / cadenceTicks / 1_000_000.0;
    }
}
