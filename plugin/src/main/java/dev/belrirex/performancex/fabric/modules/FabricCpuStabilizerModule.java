package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricScheduler;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

/**
 * CPU Stabilizer module (Fabric backend).
 *
 * Periodically checks system CPU usage and logs a warning when it exceeds
 * a configurable threshold. Does NOT throttle the JVM or inject external
 * processes — only observes and alerts.
 *
 * <h3>Fabric-specific notes</h3>
 * Uses {@link com.sun.management.OperatingSystemMXBean} via {@link ManagementFactory}
 * when available; otherwise falls back to the system load average.
 */
public final class FabricCpuStabilizerModule extends FabricAbstractModule {

    private double alertThresholdPercent;
    private int    checkIntervalSeconds;

    private dev.belrirex.performancex.core.scheduler.TaskHandle checkTask = dev.belrirex.performancex.core.scheduler.TaskHandle.NOOP;

    public FabricCpuStabilizerModule(FabricScheduler scheduler, FabricConfig config) {
        super(scheduler, config);
    }

    @Override public String id()          { return "cpu-stabilizer"; }
    @Override public String displayName() { return "CPU Stabilizer (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        alertThresholdPercent = cfg.getDouble("alert_threshold_percent", 85.0);
        checkIntervalSeconds  = cfg.getInt("check_interval_seconds", 10);

        // The long multiply keeps large second counts from overflowing; 10 s gives 200 ticks. No
        // lower bound is applied.
        long intervalTicks = checkIntervalSeconds * 20L;
        // Runs async; the check only reads OS metrics and logs.
        checkTask = scheduler.repeatAsync(intervalTicks, intervalTicks, this::checkCpu);
    }

    @Override
    protected void onDisable() {
        checkTask.cancel();
        checkTask = dev.belrirex.performancex.core.scheduler.TaskHandle.NOOP;
    }

    private void checkCpu() {
        double pct = cpuPercent();
        // An unavailable reading (-1) is below any non-negative threshold, so it never alerts.
        if (pct >= alertThresholdPercent) {
            LOGGER.warning("[cpu-stabilizer] System CPU at " + String.format("%.1f", pct) + "%.");
        }
    }

    /**
     * Returns the system CPU load as a percentage (0.0–100.0).
     * Uses {@link com.sun.management.OperatingSystemMXBean#getSystemCpuLoad()} if
     * available; falls back to {@code getSystemLoadAverage()} normalized by
     * available processors, or -1 if neither is available.
     */
    @SuppressWarnings("deprecation")
    public double cpuPercent() {
        try {
            OperatingSystemMXBean osb =
                    ManagementFactory.getOperatingSystemMXBean();
            if (osb instanceof com.sun.management.OperatingSystemMXBean) {
                // The bean reports a 0..1 fraction, e.g. 0.42 becomes 42.0; a negative
                // "unavailable" value stays negative.
                return ((com.sun.management.OperatingSystemMXBean) osb).getSystemCpuLoad() * 100.0;
            }
            // Fallback: 1-min load average divided by logical CPUs, clamped to 100
            double la = osb.getSystemLoadAverage();
            int    cp = osb.getAvailableProcessors();
            // Example: load 6.0 on 4 CPUs gives 150, clamped to 100. A negative load average means
            // unavailable.
            return la < 0 ? -1.0 : Math.min(100.0, (la / cp) * 100.0);
        } catch (Throwable t) {
            return -1.0;
        }
    }
}
