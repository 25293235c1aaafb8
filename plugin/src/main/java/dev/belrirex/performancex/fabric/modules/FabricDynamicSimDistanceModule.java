/*
 * Switches the server's simulation distance between a normal value and a reduced one, based on the
 * monitor's one-minute TPS. A static block resolves the MinecraftServer setter once per class
 * load, and onEnable stays inactive without it. Otherwise check runs on the global scheduler every
 * checkIntervalTicks, using two thresholds as hysteresis and the throttled flag to remember which
 * distance was last applied. onDisable cancels the task and restores the normal distance if a
 * reduction is in effect.
 */
package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricScheduler;
import dev.belrirex.performancex.fabric.FabricServerHolder;

import java.lang.reflect.Method;

/**
 * Dynamic Simulation Distance module (Fabric backend).
 *
 * Lowers {@code MinecraftServer.setSimulationDistance(int)} when TPS drops
 * and restores it when TPS recovers.
 *
 * <h3>Fabric-specific notes</h3>
 * If {@code setSimulationDistance} cannot be found, the module logs a warning
 * and stays inactive.
 */
public final class FabricDynamicSimDistanceModule extends FabricAbstractModule {

    private int    normalSimDistance;
    private int    lagSimDistance;
    private double lagTpsThreshold;
    private double recoverTpsThreshold;
    private int    checkIntervalTicks;

    private final FabricPerformanceMonitorModule monitor;

    private dev.belrirex.performancex.core.scheduler.TaskHandle checkTask = dev.belrirex.performancex.core.scheduler.TaskHandle.NOOP;
    /**
     * True from the moment lagSimDistance is applied until normalSimDistance is restored; it is
     * set even if the reflective call fails silently.
     */
    private boolean throttled = false;

    // Reflection handles — resolved once at class load; null if the API is absent
    private static Method setSimDistance;
    private static Method getSimDistance;

    static {
        try {
            Class<?> serverCls = Class.forName("net.minecraft.server.MinecraftServer");
            // The setter is assigned before the getter lookup, so a missing getter still leaves
            // the setter usable.
            setSimDistance = serverCls.getMethod("setSimulationDistance", int.class);
            getSimDistance = serverCls.getMethod("getSimulationDistance");
        } catch (Throwable ignored) {
            // API not present; module will self-disable in onEnable
        }
        // Retry resolving the setter on its own
        if (setSimDistance == null) {
            // Runs only when the class or the setter was not found on the first attempt.
            try {
                Class<?> serverCls = Class.forName("net.minecraft.server.MinecraftServer");
                setSimDistance = serverCls.getMethod("setSimulationDistance", int.class);
            } catch (Throwable ignored) {}
        }
    }

    public FabricDynamicSimDistanceModule(FabricScheduler scheduler, FabricConfig config,
                                           FabricPerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "dynamic-sim-distance"; }
    @Override public String displayName() { return "Dynamic Simulation Distance (Fabric)"; }

    @Override
    protected void onEnable() {
        // Without the setter, no config is read and no task is scheduled.
        if (setSimDistance == null) {
            LOGGER.warning("[dynamic-sim-distance] setSimulationDistance not found — module inactive.");
            return;
        }

        FabricConfig cfg = moduleConfig();
        normalSimDistance     = cfg.getInt("normal_sim_distance",  10);
        lagSimDistance        = cfg.getInt("lag_sim_distance",      6);
        lagTpsThreshold       = cfg.getDouble("lag_tps_threshold",     16.0);
        recoverTpsThreshold   = cfg.getDouble("recover_tps_threshold", 18.5);
        checkIntervalTicks    = cfg.getInt("check_interval_ticks",  40);

        checkTask = scheduler.repeatGlobal(checkIntervalTicks, checkIntervalTicks, this::check);
    }

    @Override
    protected void onDisable() {
        checkTask.cancel();
        checkTask = dev.belrirex.performancex.core.scheduler.TaskHandle.NOOP;

        // Restore normal distance
        Object server = FabricServerHolder.get();
        // Restores only while throttled, so a distance the module never reduced is not rewritten.
        if (server != null && setSimDistance != null && throttled) {
            setSimulationDistance(server, normalSimDistance);
        }
        throttled = false;
    }

    private void check() {
        Object server = FabricServerHolder.get();
        if (server == null || setSimDistance == null) return;
        double tps = monitor.tps1m();

        // The two thresholds form a band. With the defaults 16.0 and 18.5, TPS 15 throttles, TPS
        // 17 keeps it throttled, and only 18.5 or above restores, so each lag episode reduces the
        // distance once.
        if (!throttled && tps < lagTpsThreshold) {
            throttled = true;
            setSimulationDistance(server, lagSimDistance);
            LOGGER.info("[dynamic-sim-distance] TPS=" + String.format("%.1f", tps)
                    + " — reducing simulation distance to " + lagSimDistance + ".");
        } else if (throttled && tps >= recoverTpsThreshold) {
            throttled = false;
            setSimulationDistance(server, normalSimDistance);
            LOGGER.info("[dynamic-sim-distance] TPS=" + String.format("%.1f", tps)
                    + " — restoring simulation distance to " + normalSimDistance + ".");
        }
    }

    private static void setSimulationDistance(Object server, int dist) {
        // Invocation failures are swallowed, so callers cannot tell whether the distance actually
        // changed.
        try { setSimDistance.invoke(server, dist); }
        catch (Throwable ignored) {}
    }
}
