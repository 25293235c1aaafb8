/*
 * Samples the monitor module's one-minute TPS a configurable number of times, sleeping between
 * readings, and reports the minimum, average and maximum. The monitor is looked up by the id
 * monitor on each run. When that entry is absent, is of another type or is not enabled, a message
 * is returned instead of any samples.
 */
package dev.belrirex.performancex.modules.speedtest.probes;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.modules.monitor.MonitorSnapshot;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;
import dev.belrirex.performancex.modules.speedtest.SpeedTestProbe;
import dev.belrirex.performancex.modules.speedtest.SpeedTestResult;

import java.util.Locale;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Takes {@code sample_count} readings of the monitor module's TPS,
 * {@code sample_interval_ms} apart (config-driven), and reports min/avg/max.
 *
 * <p>Requires the monitor module to be enabled; otherwise the probe just
 * reports "monitor module is disabled".</p>
 */
public final class TpsProbe implements SpeedTestProbe {

    private static final int DEFAULT_SAMPLES = 5;
    private static final long DEFAULT_INTERVAL_MS = 1000L;

    private final PerformanceXPlugin plugin;
    private int samples = DEFAULT_SAMPLES;
    private long intervalMs = DEFAULT_INTERVAL_MS;

    public TpsProbe(PerformanceXPlugin plugin) { this.plugin = plugin; }

    @Override public String id() { return "tps"; }

    @Override
    public void configure(ConfigurationSection section) {
        if (section == null) return;
        samples    = Math.max(1, section.getInt("sample_count", DEFAULT_SAMPLES));
        // Floors of 1 sample and 100 ms keep the average's divisor nonzero and the interval
        // positive.
        intervalMs = Math.max(100L, section.getLong("sample_interval_ms", DEFAULT_INTERVAL_MS));
    }

    @Override
    public SpeedTestResult run() throws Exception {
        var info = plugin.moduleManager().all().get("monitor");
        // instanceof is also false for null, which covers a missing monitor entry.
        if (!(info instanceof PerformanceMonitorModule)
                || !((PerformanceMonitorModule) info).isEnabled()) {
            return new SpeedTestResult(
                    "tps: monitor module is disabled — enable it first", "");
        }
        PerformanceMonitorModule monitor = (PerformanceMonitorModule) info;

        // Starting min at Double.MAX_VALUE and max at -1 lets the first reading set both, for any
        // non-negative TPS.
        double min = Double.MAX_VALUE;
        double max = -1;
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            MonitorSnapshot s = monitor.snapshot();
            if (s.tps1m < min) min = s.tps1m;
            if (s.tps1m > max) max = s.tps1m;
            sum += s.tps1m;
            // The sleep follows every sample, including the last, so a run blocks its worker
            // thread for samples × interval, which is 5 × 1000 ms = 5 s by default.
            Thread.sleep(intervalMs);
        }
        // Readings of 20.0, 19.5 and 20.0 give a sum of 59.5 and an average of 19.83.
        double avg = sum / samples;
        return new SpeedTestResult(
                String.format(Locale.ROOT, "tps: min %.2f, avg %.2f, max %.2f",
                        min, avg, max),
                "Sampled " + samples + " seconds of TPS observations.");
    }
}
