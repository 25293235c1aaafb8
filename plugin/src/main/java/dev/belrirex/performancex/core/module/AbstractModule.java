/*
 * Gives every module a guarded lifecycle: the final enable and disable run the subclass hooks,
 * track an enabled flag and a load-failed flag, and log errors instead of propagating them. It
 * also keeps per-module tick timings, a running total plus a 128-entry ring buffer of
 * wall-clock-stamped samples that recordTickNanos fills and avgTickNanosLastMs reads. A list of
 * required module ids is kept for the module manager, which checks it right after enabling.
 */
package dev.belrirex.performancex.core.module;

import dev.belrirex.performancex.PerformanceXPlugin;

import java.util.ArrayList;
import java.util.List;

/** Base class providing the enable/disable lifecycle and tick timing stats. */
public abstract class AbstractModule implements Module {

    protected final PerformanceXPlugin plugin;
    private volatile boolean enabled;
    /**
     * Set only when onEnable throws, and cleared at the start of each new enable attempt.
     */
    private volatile boolean loadFailed;

    /** Timing stats, kept in a ring buffer of the most recent samples. */
    private volatile long lastTickNanos;
    private volatile long totalTickNanos;
    /**
     * Ring buffer size; once more samples than this arrive, the oldest are overwritten.
     */
    private static final int WINDOW = 128;
    private final long[] wMs = new long[WINDOW];
    private final long[] wNanos = new long[WINDOW];
    /**
     * wWrite is the next slot to fill and wFill counts filled slots up to WINDOW. After 130
     * samples, wWrite is 2 and wFill is 128.
     */
    private volatile int wWrite = 0;
    private volatile int wFill = 0;


    private final List<String> requiredModuleIds = new ArrayList<>();

    protected AbstractModule(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    public final boolean isLoadFailed() { return loadFailed; }

    @Override
    public final void enable() {
        if (enabled) return;
        loadFailed = false;
        try {
            onEnable();
            enabled = true;
            plugin.getLogger().info("  + " + displayName());
        } catch (Throwable t) {
            // On failure the enabled flag stays false, and onDisable runs to undo whatever
            // onEnable set up before it threw; errors from that cleanup are dropped.
            loadFailed = true;
            plugin.getLogger().severe("  x " + displayName() + " failed: " + t.getMessage());
            t.printStackTrace();
            try { onDisable(); } catch (Throwable ignored) {}
        }
    }

    @Override
    public final void disable() {
        if (!enabled) return;
        try {
            onDisable();
        } catch (Throwable t) {
            plugin.getLogger().severe("  x " + displayName() + " error on disable: " + t.getMessage());
        } finally {
            // Cleared even when onDisable throws, so a later enable() starts from scratch.
            enabled = false;
        }
    }

    @Override public final boolean isEnabled() { return enabled; }

    public final PerformanceXPlugin plugin() { return plugin; }


    protected abstract void onEnable() throws Exception;
    protected abstract void onDisable() throws Exception;

    /** Records a tick timing sample. */
    public void recordTickNanos(long nanos) {
        lastTickNanos = nanos;
        // Grows until resetTotalTickNanos is called, so it is a total since the last reset, not an
        // average.
        totalTickNanos += nanos;
        int slot = wWrite;
        // Each sample is stamped with wall-clock time so avgTickNanosLastMs can filter samples by
        // age.
        wMs[slot] = System.currentTimeMillis();
        wNanos[slot] = nanos;
        wWrite = (slot + 1) % WINDOW;
        if (wFill < WINDOW) wFill++;
    }

    public long lastTickNanos() { return lastTickNanos; }
    public long totalTickNanos() { return totalTickNanos; }

    public void resetTotalTickNanos() { totalTickNanos = 0; }

    public long avgTickNanosLastMs(long windowMs) {
        long cutoff = System.currentTimeMillis() - windowMs;
        long sum = 0;
        int count = 0;
        int total = Math.min(wFill, WINDOW);
        for (int i = 0; i < total; i++) {
            // Walks backwards from the newest sample; adding WINDOW keeps the index non-negative,
            // so with wWrite 0 and i 0 the index is 127.
            int idx = (wWrite - 1 - i + WINDOW) % WINDOW;
            // Samples are stored in time order, so the first one older than the cutoff ends the
            // scan. With windowMs 1000 at time 10000, samples stamped 9800 and 9500 count, and one
            // stamped 8700 stops the loop.
            if (wMs[idx] < cutoff) break;
            sum += wNanos[idx];
            count++;
        }
        // Returns 0 when no sample falls in the window, including before any tick is recorded.
        return count == 0 ? 0 : sum / count;
    }

    /**
     * Declares a module dependency. If the required module is not enabled when
     * this module starts, a warning is logged but the module still loads.
     */
    protected final void requires(String moduleId) {
        // Only ids added by the time enable() returns are checked, because ModuleManager reads
        // this list right after enabling.
        requiredModuleIds.add(moduleId);
    }

    public final List<String> requiredModuleIds() {
        // Returns the backing list itself, not a copy.
        return requiredModuleIds;
    }
}
