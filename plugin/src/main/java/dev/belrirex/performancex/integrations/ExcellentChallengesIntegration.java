/*
 * Loads two entity-scan throttling settings for ExcellentChallenges and then confirms that the
 * plugin's main class can be loaded, throwing from onEnable if it cannot. The settings are exposed
 * through plain getters, and disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class ExcellentChallengesIntegration extends AbstractIntegration {
    public static final String ID = "excellentchallenges";

    /**
     * No initializers, so both fields read as zero until onEnable assigns them.
     */
    private volatile double throttleEntityScanBelowTps;
    private volatile int maxChallengeEntityScansPerTick;

    public ExcellentChallengesIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String id() { return ID; }
    @Override public String pluginName() { return "ExcellentChallenges"; }

    @Override protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        // The raw value, default 15.0, is handed to the validator together with a fallback of
        // 15.0.
        throttleEntityScanBelowTps = v.positiveDouble("throttle_entity_scan_below_tps",
                getConfig().getDouble("throttle_entity_scan_below_tps", 15.0), 15.0);
        // Read raw from config with a default of 20, without going through the validator.
        maxChallengeEntityScansPerTick = getConfig().getInt("max_challenge_entity_scans_per_tick", 20);
        // Run after the config reads, so both settings are already assigned when a missing class
        // throws ClassNotFoundException.
        Class.forName("su.nightexpress.excellentchallenges.ChallengesPlugin");
    }

    @Override protected void onDisable() throws Exception {}

    public double getThrottleEntityScanBelowTps() { return throttleEntityScanBelowTps; }
    public int getMaxChallengeEntityScansPerTick() { return maxChallengeEntityScansPerTick; }
}
