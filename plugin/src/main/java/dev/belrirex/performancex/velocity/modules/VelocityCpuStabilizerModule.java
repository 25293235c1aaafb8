/*
 * Logs a warning whenever the machine-wide CPU load reported by the JVM reaches a configured
 * percentage. onEnable reads the threshold and the interval and schedules checkCpu at that
 * interval. checkCpu samples cpuPercent and only writes to the log.
 */
package dev.belrirex.performancex.velocity.modules;

import com.sun.management.OperatingSystemMXBean;

import dev.belrirex.performancex.velocity.VelocityAbstractModule;
import dev.belrirex.performancex.velocity.VelocityConfig;
import dev.belrirex.performancex.velocity.VelocityScheduler;

import java.lang.management.ManagementFactory;

/**
 * Monitors the proxy's CPU load and logs a warning when it exceeds a configurable threshold.
 */
public final class VelocityCpuStabilizerModule extends VelocityAbstractModule {

    public static final String ID = "cpu-stabilizer";
    @Override public String id() { return ID; }

    private double warnThresholdPct;

    /**
     * Serves as both the initial delay and the period of the check.
     */
    private long checkIntervalMs;

    public VelocityCpuStabilizerModule(VelocityScheduler scheduler, VelocityConfig config) {
        super(scheduler, config);
    }

    @Override
    protected void onEnable() {
        var cfg = moduleConfig();
        warnThresholdPct= cfgDouble(cfg, "warn_threshold_pct", 80.0);
        checkIntervalMs = cfgLong(cfg, "check_interval_ms", 10_000L);
        keep(scheduler.repeat(checkIntervalMs, checkIntervalMs, this::checkCpu));
        LOG.info("[PerformanceX] Velocity CPU stabilizer enabled (warn at " + warnThresholdPct + "%).");
    }

    @Override
    protected void onDisable() {}

    private void checkCpu() {
        double pct = cpuPercent();
        // A value of -1 means no reading was available, so the check stops here instead of
        // comparing it with the threshold.
        if (pct < 0) return;
        if (pct >= warnThresholdPct) {
            LOG.warning("[PerformanceX] Proxy CPU load at "
                + String.format("%.1f", pct) + "% — consider investigating heavy processing.");
        }
    }

    private double cpuPercent() {
        try {
            OperatingSystemMXBean os =
                (OperatingSystemMXBean)
                ManagementFactory.getOperatingSystemMXBean();
            // getCpuLoad returns a fraction from 0.0 to 1.0, or a negative value when no reading
            // exists, so 0.85 becomes 85.0; a failing cast or call also yields -1.
            double load = os.getCpuLoad();
            return load >= 0 ? load * 100.0 : -1;
        } catch (Throwable t) {
            return -1;
        }
    }
}
