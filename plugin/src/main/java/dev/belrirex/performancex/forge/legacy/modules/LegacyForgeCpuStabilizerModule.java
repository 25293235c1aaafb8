/*
 * Samples the JVM process CPU load on a repeating task and acts when the load reaches the
 * threshold percentage and the cooldown has passed. Acting means logging a warning, counting the
 * trigger and, if configured, asking the JVM to garbage collect. The latest reading and the
 * trigger count sit in thread-safe fields that the two getters expose. Sampling starts only when
 * the monitor flag is on, and onDisable cancels it.
 */
package dev.belrirex.performancex.forge.legacy.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.legacy.LegacyForgeAbstractModule;
import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.LegacyForgeScheduler;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Monitors process CPU via reflection on the operating system MXBean's
 * {@code getProcessCpuLoad()} and, when the configured threshold is reached,
 * optionally requests a {@link System#gc()} (subject to a cooldown).
 */
public final class LegacyForgeCpuStabilizerModule extends LegacyForgeAbstractModule {

    private long checkIntervalTicks;
    private boolean enabled;
    private double thresholdPercent;
    private long cooldownMs;
    private boolean gcOnThreshold;

    /**
     * Starts at 0, so the first sample over the threshold always passes the cooldown check.
     */
    private final AtomicLong lastActionMs = new AtomicLong();
    private final AtomicInteger triggerCount = new AtomicInteger();
    /**
     * Holds -1 until the first sample and whenever the load cannot be read.
     */
    private volatile double lastCpuPercent = -1.0;
    private TaskHandle checkTask = TaskHandle.NOOP;

    public LegacyForgeCpuStabilizerModule(LegacyForgeScheduler s, LegacyForgeConfig c) { super(s, c); }

    @Override public String id()          { return "cpu-stabilizer"; }
    @Override public String displayName() { return "CPU Stabilizer (Forge Legacy)"; }

    @Override protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig("cpu-stabilizer");
        enabled            = cfg.getBoolean("cpu_monitor.enabled", true);
        checkIntervalTicks = cfg.getInt("cpu_monitor.interval_ticks", 100);
        thresholdPercent   = cfg.getDouble("cpu_monitor.threshold_percent", 80.0);
        // Seconds to milliseconds, e.g. 60 becomes 60000.
        cooldownMs         = cfg.getInt("cpu_monitor.cooldown_seconds", 60) * 1000L;
        gcOnThreshold      = cfg.getBoolean("cpu_monitor.gc_on_threshold", true);

        if (enabled) {
            // The first sample runs one full interval after enable and then once every interval,
            // by default every 100 ticks.
            checkTask = scheduler.repeatGlobal(checkIntervalTicks, checkIntervalTicks, this::sampleCpu);
        }
    }

    @Override protected void onDisable() {
        checkTask.cancel();
        checkTask = TaskHandle.NOOP;
    }

    private void sampleCpu() {
        double pct = readProcessCpuPercent();
        // Stored before the checks, so a failed reading shows up as -1 through cpuPercent.
        lastCpuPercent = pct;
        // A negative value marks an unreadable load, and it never triggers an action.
        if (pct < 0) return;
        if (pct >= thresholdPercent) {
            long now = System.currentTimeMillis();
            // Example: with a 60000 ms cooldown and the last action at time t, the next action is
            // allowed from t + 60000.
            if (now - lastActionMs.get() >= cooldownMs) {
                lastActionMs.set(now);
                triggerCount.incrementAndGet();
                if (gcOnThreshold) System.gc();
                LOGGER.warn("[CpuStabilizer] CPU at {}% — GC requested.",
                        String.format("%.1f", pct));
            }
        }
    }

    /** Returns the JVM process CPU load * 100, or -1 if unsupported. */
    private static double readProcessCpuPercent() {
        try {
            Object osBean = ManagementFactory.getOperatingSystemMXBean();
            // getProcessCpuLoad is declared on the com.sun.management subinterface, not the
            // java.lang.management one, so it is looked up there by reflection (the implementation
            // class is not exported). Any failure yields -1.
            Method m = Class.forName("com.sun.management.OperatingSystemMXBean").getMethod("getProcessCpuLoad");
            double load = ((Number) m.invoke(osBean)).doubleValue();
            // The bean reports a fraction from 0 to 1, or a negative value when unavailable; 0.85
            // becomes 85.0.
            return load < 0 ? -1.0 : load * 100.0;
        } catch (Throwable ignored) { return -1.0; }
    }

    public double cpuPercent()    { return lastCpuPercent; }
    public int    triggerCount()  { return triggerCount.get(); }
}
