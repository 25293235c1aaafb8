/*
 * Checks numeric config values for one module. Valid values come back unchanged; otherwise a
 * fallback or clamped value is returned, and a warning is logged naming the module, key, bad value
 * and replacement.
 */
package dev.belrirex.performancex.core.config;

import java.util.logging.Logger;

public final class ConfigValidator {

    private final Logger logger;
    private final String moduleId;

    public ConfigValidator(Logger logger, String moduleId) {
        this.logger = logger;
        this.moduleId = moduleId;
    }

    /**
     * Zero counts as invalid. For example, positiveLong("interval", 0, 20) logs a warning and
     * returns 20.
     */
    public long positiveLong(String key, long value, long fallback) {
        if (value > 0) return value;
        warn(key, value, fallback);
        return fallback;
    }

    public int positiveInt(String key, int value, int fallback) {
        if (value > 0) return value;
        warn(key, value, fallback);
        return fallback;
    }

    /**
     * NaN fails the > 0 test, so it also gets the fallback.
     */
    public double positiveDouble(String key, double value, double fallback) {
        if (value > 0) return value;
        warn(key, value, fallback);
        return fallback;
    }

    /**
     * Out-of-range values are clamped rather than replaced, for example 1.5 becomes 1.0 and -0.2
     * becomes 0.0.
     */
    public double fraction(String key, double value) {
        if (value >= 0 && value <= 1) return value;
        double clamped = Math.max(0, Math.min(1, value));
        warn(key, value, clamped);
        return clamped;
    }

    /**
     * Clamps to the nearer bound, so rangeInt(key, 50, 1, 20) returns 20 and logs a warning.
     */
    public int rangeInt(String key, int value, int min, int max) {
        if (value >= min && value <= max) return value;
        int clamped = Math.max(min, Math.min(max, value));
        warn(key, value, clamped);
        return clamped;
    }

    private void warn(String key, Object value, Object fallback) {
        logger.warning("[PerformanceX] [" + moduleId + "] config key '" + key
                + "' has invalid value '" + value + "' — using " + fallback);
    }
}
