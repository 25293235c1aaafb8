/*
 * Reads per-world entity counts from the Insights plugin by reflection. onEnable reads two config
 * values, looks up the loaded Insights plugin, calls its getScanManager method and caches the scan
 * manager's getEntityCount(World) Method. onDisable drops those references. getEntityCount(World)
 * invokes the cached method on each call, and returns -1 when the feature is switched off, when
 * enabling did not finish, or when the call fails. The throttle value is only stored and exposed
 * here.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.World;
import org.bukkit.plugin.Plugin;

/**
 * Insights integration:
 * - reads per-world entity counts from Insights' scan manager via reflection
 */
public final class InsightsIntegration extends AbstractIntegration {
    public static final String ID = "insights";

    private Object insightsPlugin;
    private Object scanManager;
    private Method getEntityCount;
    /**
     * Both are volatile so values written during onEnable are seen by threads calling the
     * accessors.
     */
    private volatile boolean coordinateEntityCounts = true;
    private volatile long insightsScanThrottleMs = 1000L;

    public InsightsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Insights";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        this.coordinateEntityCounts = getConfig().getBoolean("coordinate_entity_counts", true);
        // The configured value (default 1000) goes through ConfigValidator.positiveLong with 1000
        // as fallback, and the returned value is what gets stored.
        this.insightsScanThrottleMs = v.positiveLong("insights_scan_throttle_ms",
                getConfig().getLong("insights_scan_throttle_ms", 1000L), 1000L);

        Plugin raw = plugin.getServer().getPluginManager().getPlugin("Insights");
        if (raw == null) {
            // Unlike failures inside getEntityCount(World), a missing plugin aborts enabling.
            throw new IllegalStateException("Insights plugin instance not found");
        }
        insightsPlugin = raw;

        // getMethod finds only public methods. A missing getScanManager throws
        // NoSuchMethodException out of onEnable, because it is not caught here.
        Method getScanManager =
                insightsPlugin.getClass().getMethod("getScanManager");
        scanManager = getScanManager.invoke(insightsPlugin);

        // Cache the method for getEntityCount lookups
        try {
            getEntityCount = scanManager.getClass().getMethod("getEntityCount",
                    World.class);
        } catch (NoSuchMethodException ignored) {
            // A missing getEntityCount method is tolerated: enabling still succeeds, and
            // getEntityCount(World) then always returns -1.
            getEntityCount = null;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        insightsPlugin = null;
        scanManager = null;
        getEntityCount = null;
    }

    /**
     * Get the entity count for a world from Insights' scan data.
     * Returns -1 if Insights is not active or data is unavailable.
     */
    public int getEntityCount(World world) {
        // The null checks cover both the state after onDisable and an enable that stopped partway.
        if (!coordinateEntityCounts || world == null || scanManager == null || getEntityCount == null) {
            return -1;
        }
        try {
            Object result = getEntityCount.invoke(scanManager, world);
            // Any Number result is narrowed with intValue, so a long count is truncated to an int.
            // A null or non-numeric result maps to -1.
            return (result instanceof Number) ? ((Number) result).intValue() : -1;
        } catch (Throwable ignored) {
            // Reflection errors and exceptions thrown inside Insights are all reported as -1, so
            // callers must treat a negative value as no data.
            return -1;
        }
    }

    public boolean coordinateEntityCounts() { return coordinateEntityCounts; }
    public long insightsScanThrottleMs() { return insightsScanThrottleMs; }
}
