/*
 * A repeating check moves the server view distance down by step_size while the monitor's
 * one-minute TPS is below the bad threshold. It moves it up while TPS is at or above the good
 * threshold, and clamps it to the configured min and max. The setter is resolved reflectively once
 * in onEnable, and if it is missing the check task is never scheduled. currentViewDistance tracks
 * the last value applied, seeded from the server's getViewDistance or the configured max.
 * Disabling the module cancels the task and applies the max distance.
 */
package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricScheduler;
import dev.belrirex.performancex.fabric.FabricServerHolder;

import java.lang.reflect.Method;

/**
 * Automatically adjusts the server-wide view distance based on observed TPS.
 * <p>
 * {@code MinecraftServer.setViewDistance(int)} is looked up reflectively; if it
 * cannot be resolved the module stays inactive.
 */
public final class FabricViewDistanceAdjusterModule extends FabricAbstractModule {

    private final FabricPerformanceMonitorModule monitor;

    private int    minViewDistance;
    private int    maxViewDistance;
    private double goodTpsThreshold;
    private double badTpsThreshold;
    private int    checkIntervalTicks;
    private int    stepSize;

    /**
     * Holds -1 until onEnable seeds it, and is reset to -1 on disable.
     */
    private int currentViewDistance = -1;
    private Method setViewDistance;
    private boolean reflectionReady = false;

    private TaskHandle checkTask = TaskHandle.NOOP;

    public FabricViewDistanceAdjusterModule(final FabricScheduler scheduler,
                                            final FabricConfig serverConfig,
                                            final FabricPerformanceMonitorModule monitor) {
        super(scheduler, serverConfig);
        this.monitor = monitor;
    }

    @Override
    public String id() { return "view-distance-adjuster"; }

    @Override
    public String displayName() { return "View Distance Adjuster (Fabric)"; }

    @Override
    protected void onEnable() {
        final FabricConfig cfg = moduleConfig();
        // Floors are applied here: view distance at least 2, interval at least 20 ticks, and step
        // at least 1.
        this.minViewDistance     = Math.max(2, cfg.getInt("min_view_distance", 4));
        this.maxViewDistance     = cfg.getInt("max_view_distance", 10);
        this.goodTpsThreshold    = cfg.getDouble("good_tps_threshold", 19.0);
        this.badTpsThreshold     = cfg.getDouble("bad_tps_threshold",  16.0);
        this.checkIntervalTicks  = Math.max(20, cfg.getInt("check_interval_ticks", 100));
        this.stepSize            = Math.max(1,  cfg.getInt("step_size", 1));

        resolveReflection();

        if (!reflectionReady) {
            LOGGER.warning("[view-distance-adjuster] setViewDistance reflection unavailable — module disabled.");
            return;
        }

        // Seeded from the live server value so the first step moves from the actual distance. If
        // the getter fails, the max is assumed.
        currentViewDistance = getCurrentViewDistance();
        checkTask = scheduler.repeatGlobal(checkIntervalTicks, checkIntervalTicks, this::check);
    }

    @Override
    protected void onDisable() {
        checkTask.cancel(); checkTask = TaskHandle.NOOP;
        // Restores the configured max, not the value observed at enable.
        if (reflectionReady) applyViewDistance(maxViewDistance);
        currentViewDistance = -1;
    }

    // ------------------------------------------------------------------------
    // Core logic
    // ------------------------------------------------------------------------

    private void check() {
        // While the monitor module is disabled the distance is left unchanged.
        if (!monitor.isEnabled()) return;

        final double tps = monitor.tps1m();
        final int target;

        if (tps < badTpsThreshold) {
            // For example, with current 10, step 2 and min 4, repeated low TPS gives 8, then 6,
            // then 4, and it then stays at 4.
            target = Math.max(minViewDistance, currentViewDistance - stepSize);
        } else if (tps >= goodTpsThreshold) {
            // With the defaults, TPS 19.0 steps up, while anything from 16.0 up to just under 19.0
            // falls into the no-change branch.
            target = Math.min(maxViewDistance, currentViewDistance + stepSize);
        } else {
            return; // comfortable band — no change
        }

        // The setter is called only on an actual change, so sitting at a bound makes no reflective
        // call.
        if (target != currentViewDistance) {
            applyViewDistance(target);
            // Updated even when the invoke failed, because applyViewDistance logs and swallows
            // errors.
            currentViewDistance = target;
        }
    }

    private void applyViewDistance(final int distance) {
        final Object server = FabricServerHolder.get();
        // A missing server or setter makes this a silent no-op.
        if (server == null || setViewDistance == null) return;
        try { setViewDistance.invoke(server, distance); }
        catch (final Throwable t) {
            LOGGER.warning("[view-distance-adjuster] setViewDistance failed: " + t.getMessage());
        }
    }

    private int getCurrentViewDistance() {
        final Object server = FabricServerHolder.get();
        if (server == null) return maxViewDistance;
        try {
            // Looked up on the server's runtime class on each call rather than cached.
            final Method m = server.getClass().getMethod("getViewDistance");
            return (Integer) m.invoke(server);
        } catch (final Throwable t) { return maxViewDistance; }
    }

    // ------------------------------------------------------------------------
    // Reflection
    // ------------------------------------------------------------------------

    private void resolveReflection() {
        try {
            final Class<?> cls = Class.forName("net.minecraft.server.MinecraftServer");
            // Requires the primitive int parameter signature.
            this.setViewDistance = cls.getMethod("setViewDistance", int.class);
            this.reflectionReady = true;
        } catch (final Throwable t) {
            LOGGER.warning("[view-distance-adjuster] Reflection init failed: " + t.getMessage());
        }
    }
}
