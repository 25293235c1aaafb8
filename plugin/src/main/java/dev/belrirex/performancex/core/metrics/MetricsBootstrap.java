/*
 * Starts bStats reporting when the bstats.enabled config flag allows it and attaches up to four
 * charts, each switchable under bstats.charts. The chart callbacks are run later by bStats, not
 * here, so they read plugin state (version info and the module and integration registries) at the
 * time data is collected. Startup failures are logged, and the plugin keeps running without
 * metrics.
 */
package dev.belrirex.performancex.core.metrics;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.Integration;
import dev.belrirex.performancex.libs.bstats.bukkit.Metrics;
import dev.belrirex.performancex.libs.bstats.charts.AdvancedPie;
import dev.belrirex.performancex.libs.bstats.charts.SimplePie;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Wires bStats into PerformanceX and registers its custom charts, each of which
 * can be toggled under {@code bstats.charts} in the config.
 */
public final class MetricsBootstrap {

    /** bStats service ID for PerformanceX. */
    private static final int BSTATS_SERVICE_ID = 30806;

    private final PerformanceXPlugin plugin;
    /**
     * Stays null when bStats is off in config or construction throws; registerCharts relies on it
     * being set first.
     */
    private Metrics metrics;

    public MetricsBootstrap(PerformanceXPlugin plugin) { this.plugin = plugin; }

    public void start() {
        // A missing key counts as enabled, so metrics run unless the flag is explicitly false.
        if (!plugin.getConfig().getBoolean("bstats.enabled", true)) {
            plugin.getLogger().info("bStats disabled by config; not starting metrics.");
            return;
        }
        // Any failure here, including one while adding charts, is caught so metrics never stop
        // plugin startup; charts added before the failure stay registered.
        try {
            metrics = new Metrics(plugin, BSTATS_SERVICE_ID);
            registerCharts();
        } catch (Throwable t) {
            plugin.getLogger().warning("Failed to start bStats metrics: " + t);
        }
    }

    private void registerCharts() {
        if (chartEnabled("platform")) {
            metrics.addCustomChart(new SimplePie("platform", new Callable<String>() {
                @Override public String call() { return plugin.versionInfo().platform().name().toLowerCase(); }
            }));
        }
        if (chartEnabled("mc_version")) {
            metrics.addCustomChart(new SimplePie("mc_version", new Callable<String>() {
                @Override public String call() { return plugin.versionInfo().raw(); }
            }));
        }
        // Each enabled module id maps to 1, so the pie counts how many servers run each module;
        // disabled modules are left out rather than sent as 0.
        if (chartEnabled("enabled_modules")) {
            metrics.addCustomChart(new AdvancedPie("enabled_modules", new Callable<Map<String, Integer>>() {
                @Override public Map<String, Integer> call() {
                    Map<String, Integer> out = new HashMap<>();
                    for (dev.belrirex.performancex.core.module.Module m : plugin.moduleManager().all().values()) {
                        if (m.isEnabled()) out.put(m.id(), 1);
                    }
                    return out;
                }
            }));
        }
        if (chartEnabled("active_integrations")) {
            metrics.addCustomChart(new AdvancedPie("active_integrations", new Callable<Map<String, Integer>>() {
                @Override public Map<String, Integer> call() {
                    Map<String, Integer> out = new HashMap<>();
                    // The registry is read each time bStats calls this, so the chart reflects
                    // integration state at report time rather than at start.
                    for (Integration i : plugin.integrationManager().all().values()) {
                        if (i.isEnabled()) out.put(i.id(), 1);
                    }
                    return out;
                }
            }));
        }
    }

    /**
     * Chart toggles default to true; only an explicit false under bstats.charts.<id> suppresses
     * that chart.
     */
    private boolean chartEnabled(String id) {
        return plugin.getConfig().getBoolean("bstats.charts." + id, true);
    }
}
