/*
 * Samples system CPU load on a repeating async task and logs a warning whenever a sample reaches
 * the configured percentage. onEnable reads the threshold and interval, then schedules checkCpu.
 * onDisable cancels that task and puts back the no-op handle, so a second disable only cancels the
 * no-op. cpuPercent is public and can also be called on its own.
 */
package dev.belrirex.performancex.sponge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.sponge.SpongeAbstractModule;
import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.SpongeScheduler;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

/**
 * {@code sponge:cpu-stabilizer} - Monitors system CPU via the JMX
 * {@link OperatingSystemMXBean} and logs a warning when load exceeds the
 * configured threshold.
 */
public final class SpongeCpuStabilizerModule extends SpongeAbstractModule {

    private double alertThresholdPercent;
    private int checkIntervalSeconds;
    private TaskHandle checkTask = TaskHandle.NOOP;

    public SpongeCpuStabilizerModule(SpongeScheduler scheduler, SpongeConfig config) {
        super(scheduler, config);
    }

    @Override public String id() { return "cpu-stabilizer"; }
    @Override public String displayName() { return "CPU Stabilizer (Sponge)"; }

    @Override
    protected void onEnable() {
        SpongeConfig cfg = moduleConfig();
        this.alertThresholdPercent = cfg.getDouble("alert_threshold_percent", 85.0);
        this.checkIntervalSeconds = cfg.getInt("check_interval_seconds", 10);
        // The interval in seconds is multiplied by 20 for both the first delay and the period, so
        // the default of 10 becomes 200.
        this.checkTask = scheduler.repeatAsync(
            checkIntervalSeconds * 20L,
            checkIntervalSeconds * 20L,
            this::checkCpu
        );
    }

    @Override
    protected void onDisable() {
        checkTask.cancel();
        checkTask = TaskHandle.NOOP;
    }

    private void checkCpu() {
        double pct = cpuPercent();
        // An unknown reading comes back as -1, which stays below any non-negative threshold, so it
        // never triggers a warning.
        if (pct >= alertThresholdPercent) {
            LOGGER.warning("[cpu-stabilizer] System CPU at " + String.format("%.1f", pct) + "%.");
        }
    }

    /**
     * Returns the system CPU load as a percentage, or a negative value if unknown.
     */
    public double cpuPercent() {
        try {
            OperatingSystemMXBean osb = ManagementFactory.getOperatingSystemMXBean();
            if (osb instanceof com.sun.management.OperatingSystemMXBean) {
                // getSystemCpuLoad gives a fraction from 0 to 1, or a negative number when the
                // load is unavailable; scaling keeps the sign, so the unknown case stays negative.
                return ((com.sun.management.OperatingSystemMXBean) osb).getSystemCpuLoad() * 100.0;
            }
            double la = osb.getSystemLoadAverage();
            int cp = osb.getAvailableProcessors();
            // Fallback: the load average is spread over the cores and capped at 100, so a load of
            // 3.0 on 4 processors gives 75.
            return la < 0 ? -1 : Math.min(100.0, (la / cp) * 100.0);
        } catch (Throwable t) {
            // Any Throwable, whether from a failing bean or a missing class, reads as unknown.
            return -1;
        }
    }
}
