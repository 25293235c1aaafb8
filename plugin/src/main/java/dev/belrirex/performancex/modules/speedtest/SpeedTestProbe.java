package dev.belrirex.performancex.modules.speedtest;

import org.bukkit.configuration.ConfigurationSection;

/**
 * One thing that can be measured. Probes are pure data collectors — they
 * MUST NOT send anything to a sender; they return a {@link SpeedTestResult}
 * which the {@code speedtest} subcommand formats and prints.
 *
 * <p>The module runs probes off the main thread.</p>
 */
public interface SpeedTestProbe {

    /** Stable, lowercase id used as the {@code speedtest <id>} argument. */
    String id();

    /** Applies probe-specific module config values; the section may be null. Optional override. */
    default void configure(ConfigurationSection section) {}

    /** Runs the measurement. */
    SpeedTestResult run() throws Exception;
}
