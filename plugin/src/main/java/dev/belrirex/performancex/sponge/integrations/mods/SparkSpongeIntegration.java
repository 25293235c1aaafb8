/*
 * Probes for the API class and, once it loads, logs a hint pointing operators at that tool's TPS
 * command. It holds no settings.
 */
package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * Sponge soft-dep integration for Spark.
 */
public final class SparkSpongeIntegration extends AbstractSpongeIntegration {

    public static final String ID = "spark";

    public SparkSpongeIntegration(SpongeConfig config) {
        super(config);
    }

    @Override
    public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // A missing class throws ClassNotFoundException out of tryEnable before the log line runs.
        Class.forName("me.lucko.spark.api.Spark");
        LOGGER.info("[PerformanceX] Spark detected \u2014 use /spark tps to cross-reference PerformanceX TPS readings.");
    }
}
