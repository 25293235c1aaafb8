/*
 * Samples the JVM process's CPU load on a repeating global task and, when it reaches the
 * threshold, counts a trigger, can ask the JVM for garbage collection, and logs a warning. A
 * cooldown, measured from the last action time, limits this to one action per cooldown period,
 * however many samples in a row are high. The latest reading and the trigger count are kept for
 * the public accessors.
 */
package dev.belrirex.performancex.forge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.ForgeAbstractModule;
import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.ForgeScheduler;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Forge implementation of the CPU Stabilizer module.
 * <p>
 * Polls OperatingSystemMXBean.getProcessCpuLoad() on the configured global tick
 * interval and optionally requests GC when the load reaches the threshold,
 * at most once per cooldown.
 */
public final class ForgeCpuStabilizerModule extends ForgeAbstractModule {

    private long checkIntervalTicks;
    private boolean enabled;
    private double thresholdPercent;
    private long cooldownMs;
    private boolean gcOnThreshold;

    /**
     * Starts at 0, so the first high reading is acted on unless the cooldown is longer than the
     * current epoch time.
     */
    private final AtomicLong lastActionMs = new AtomicLong();
    private final AtomicInteger triggerCount = new AtomicInteger();
    /**
     * -1 means no sample yet, monitoring disabled, or an unreadable load.
     */
    private volatile double lastCpuPercent = -1.0;

    private TaskHandle checkTask = TaskHandle.NOOP;

    public ForgeCpuStabilizerModule(ForgeScheduler scheduler, ForgeConfig config) {
        super(scheduler, config);
    }

    @Override public String id()          { return "cpu-stabilizer"; }
    @Override public String displayName() { return "CPU Stabilizer (Forge)"; }

    @Override
    protected void onEnable() {
        ForgeConfig cfg = config.moduleConfig("cpu-stabilizer");
        this.enabled = cfg.getBoolean("cpu_monitor.enabled", true);
        this.checkIntervalTicks = cfg.getInt("cpu_monitor.interval_ticks", 100);
        this.thresholdPercent = cfg.getDouble("cpu_monitor.threshold_percent", 80.0);
        // Seconds converted to milliseconds, so the default 60 becomes 60,000.
        this.cooldownMs = cfg.getInt("cpu_monitor.cooldown_seconds", 60) * 1000L;
        this.gcOnThreshold = cfg.getBoolean("cpu_monitor.gc_on_threshold", true);

        if (enabled) {
            // When monitoring is disabled no task runs, and cpuPercent stays at -1.
            checkTask = scheduler.repeatGlobal(checkIntervalTicks, checkIntervalTicks, this::sampleCpu);
        }
    }

    @Override
    protected void onDisable() {
        checkTask.cancel();
        checkTask = TaskHandle.NOOP;
    }

    private void sampleCpu() {
        double pct = readProcessCpuPercent();
        lastCpuPercent = pct;
        // The reading is stored before this check, so an unreadable sample still replaces the
        // previous value.
        if (pct < 0) return;

        if (pct >= thresholdPercent) {
            long now = System.currentTimeMillis();
            // With a 60,000 ms cooldown, a high sample 30 s after the last action is skipped, and
            // one 61 s after is acted on.
            if (now - lastActionMs.get() < cooldownMs) return;
            lastActionMs.set(now);
            triggerCount.incrementAndGet();

            // The trigger count and the warning happen even when GC requests are turned off.
            if (gcOnThreshold) System.gc();
            LOGGER.warn("[CpuStabilizer] CPU at {}% — GC requested.",
                    String.format("%.1f", pct));
        }
    }

    private static double readProcessCpuPercent() {
        try {
            Object osBean = ManagementFactory.getOperatingSystemMXBean();
            // Look the method up on the exported interface, not the internal implementation class
            Method m = Class.forName("com.sun.management.OperatingSystemMXBean").getMethod("getProcessCpuLoad");
            double load = ((Number) m.invoke(osBean)).doubleValue();
            // getProcessCpuLoad returns a fraction from 0 to 1, or a negative value when
            // unavailable; 0.42 becomes 42.0.
            return load < 0 ? -1.0 : load * 100.0;
        } catch (Throwable ignored) {
            return -1.0;
        }
    }

    /**
     * Latest sample in percent, or -1 as described on the field.
     */
    public double cpuPercent()     { return lastCpuPercent; }
    public int    triggerCount()   { return triggerCount.get(); }
}
