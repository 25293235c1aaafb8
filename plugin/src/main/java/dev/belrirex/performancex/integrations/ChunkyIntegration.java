package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

/**
 * Chunky integration. Reads config:
 *  - {@code reduce_throttling_during_pregen} (default true)
 *  - {@code skip_spawn_limiter_during_pregen} (default true)
 *
 * {@link #isPregenActive} returns false when the API is not available.
 */
public final class ChunkyIntegration extends AbstractIntegration {

    /** Stable integration id. */
    public static final String ID = "chunky";

    private Object chunkyApi;
    private Method isRunning;
    private Method getPendingCount;

    private volatile boolean reduceThrottlingDuringPregen = true;
    private volatile boolean skipSpawnLimiterDuringPregen = true;

    public ChunkyIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "Chunky"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        this.reduceThrottlingDuringPregen  = getConfig().getBoolean("reduce_throttling_during_pregen", true);
        this.skipSpawnLimiterDuringPregen  = getConfig().getBoolean("skip_spawn_limiter_during_pregen", true);

        Class<?> apiCls = Class.forName("org.popcraft.chunky.api.ChunkyAPI");
        // load returns the registered provider or null. Null aborts enable.
        this.chunkyApi = plugin.getServer().getServicesManager().load(apiCls);
        if (chunkyApi == null) {
            throw new IllegalStateException("Chunky API service not registered");
        }
        // The method is resolved on the provider's runtime class. Without isRunning,
        // NoSuchMethodException escapes and enable fails.
        this.isRunning = chunkyApi.getClass().getMethod("isRunning");
        try {
            this.getPendingCount = chunkyApi.getClass().getMethod("getPendingCount");
        } catch (NoSuchMethodException ignored) {
            // Optional method; pending count is unavailable without it.
            this.getPendingCount = null;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // With these cleared, isPregenActive returns false and getPendingChunks returns -1 after
        // disable.
        this.chunkyApi = null;
        this.isRunning = null;
        this.getPendingCount = null;
    }

    /**
     * Whether a Chunky pregen task is currently running. Returns
     * {@code false} if the API is missing or the call throws.
     */
    public boolean isPregenActive() {
        if (chunkyApi == null || isRunning == null) return false;
        try {
            Object result = isRunning.invoke(chunkyApi);
            // Only a Boolean true counts. A null result or any other type reads as not running.
            return (result instanceof Boolean b) && b.booleanValue();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Number of pending chunks reported by Chunky. {@code -1L} when the
     * API or method is missing, the result is not a number, or the call fails.
     */
    public long getPendingChunks() {
        // -1 keeps "unknown" apart from a real pending count of zero.
        if (chunkyApi == null || getPendingCount == null) return -1L;
        try {
            Object result = getPendingCount.invoke(chunkyApi);
            if (!(result instanceof Number n)) return -1L;
            // Any Number is converted to long. For example, an Integer 512 becomes 512L.
            return n.longValue();
        } catch (Throwable t) {
            return -1L;
        }
    }

    /** True when throttling consumers should yield to a live pregen run. */
    public boolean shouldReduceThrottling() {
        // Both the flag and a live run are required. With the flag off, short-circuiting skips the
        // reflective call.
        return reduceThrottlingDuringPregen && isPregenActive();
    }

    /** True when the spawn limiter should yield to a live pregen run. */
    public boolean shouldSkipSpawnLimiter() {
        // Same rule as shouldReduceThrottling, gated by the spawn-limiter flag.
        return skipSpawnLimiterDuringPregen && isPregenActive();
    }

    public boolean reduceThrottlingDuringPregen()  { return reduceThrottlingDuringPregen; }
    public boolean skipSpawnLimiterDuringPregen()  { return skipSpawnLimiterDuringPregen; }
}
