/*
 * Supplies two hover-refresh settings read from config and requires the InteractiveChat main class
 * to be loadable. onEnable passes both values through ConfigValidator before the class check, and
 * the getters expose the stored results; onDisable has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Optional InteractiveChat integration. Reads config to throttle hover
 * refresh under low TPS.
 */
public final class InteractiveChatIntegration extends AbstractIntegration {
    public static final String ID = "interactivechat";

    /**
     * These defaults apply until onEnable runs. Both fields are volatile so values stored in
     * onEnable are visible to other threads.
     */
    private volatile double throttleHoverRefreshBelowTps = 15.0;
    private volatile int minHoverRefreshIntervalMs = 1000;

    public InteractiveChatIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String pluginName() {
        return "InteractiveChat";
    }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        // The configured value (default 15.0) goes through positiveDouble with 15.0 as fallback,
        // and the returned value is stored.
        this.throttleHoverRefreshBelowTps = v.positiveDouble(
                "throttle_hover_refresh_below_tps",
                getConfig().getDouble("throttle_hover_refresh_below_tps", 15.0),
                15.0);
        // Same pattern for the int setting, with 1000 as default and fallback. Both settings are
        // stored before the class check, so they keep the new values even if that check throws.
        this.minHoverRefreshIntervalMs = v.positiveInt(
                "min_hover_refresh_interval_ms",
                getConfig().getInt("min_hover_refresh_interval_ms", 1000),
                1000);
        // Presence check — if class is missing, plugin is not installed.
        Class.forName("com.loohp.interactivechat.InteractiveChat");
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public double getThrottleHoverRefreshBelowTps() {
        return throttleHoverRefreshBelowTps;
    }

    public int getMinHoverRefreshIntervalMs() {
        return minHoverRefreshIntervalMs;
    }
}
