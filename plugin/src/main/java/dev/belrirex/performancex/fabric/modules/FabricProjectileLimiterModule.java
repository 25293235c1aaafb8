/*
 * Counts every live projectile across all loaded levels on a repeating global task and, once the
 * total passes one shared cap, discards the surplus. onEnable reads the cap, interval and lag
 * settings and schedules sweep; onDisable cancels that task. With lag awareness on, the shared
 * performance monitor decides whether a sweep does anything. The projectile base class is looked
 * up once by name, so the instance test needs no compile-time type.
 */
package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricMinecraft;
import dev.belrirex.performancex.fabric.FabricScheduler;
import dev.belrirex.performancex.fabric.FabricServerHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Fabric Projectile Limiter.
 *
 * <p>Runs a periodic sweep over all levels and discards projectiles beyond the
 * configured cap.</p>
 */
public final class FabricProjectileLimiterModule extends FabricAbstractModule {

    /**
     * A single cap on the total across all levels, not a per-level limit.
     */
    private int maxProjectiles;
    private int sweepIntervalTicks;
    private boolean lagAware;
    private double lagTpsThreshold;
    private final FabricPerformanceMonitorModule monitor;
    /**
     * Starts as NOOP so onDisable can call cancel without a null check even if onEnable never
     * scheduled a task.
     */
    private TaskHandle sweepTask = TaskHandle.NOOP;

    /** Cached reflection class for net.minecraft.world.entity.projectile.Projectile. */
    private static Class<?> projectileClass;

    static {
        try {
            // If this class cannot be loaded, the field stays null and every sweep returns early,
            // so the module runs but removes nothing.
            projectileClass = Class.forName("net.minecraft.world.entity.projectile.Projectile");
        } catch (Throwable ignored) {}
    }

    public FabricProjectileLimiterModule(FabricScheduler scheduler, FabricConfig config,
                                    FabricPerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "projectile-limiter"; }
    @Override public String displayName() { return "Projectile Limiter (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        maxProjectiles     = cfg.getInt("max_projectiles", 200);
        sweepIntervalTicks = cfg.getInt("check_interval_ticks", 40);
        lagAware           = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold    = cfg.getDouble("lag_tps_threshold", 16.0);
        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
    }

    private void sweep() {
        // Without lag_aware every interval sweeps; with it, a sweep proceeds only while
        // monitor.isLagging(lagTpsThreshold) is true.
        if (lagAware && !monitor.isLagging(lagTpsThreshold)) return;
        if (projectileClass == null) return;
        Object server = FabricServerHolder.get();
        if (server == null) return;

        List<Object> all = new ArrayList<>();
        for (Object level : FabricMinecraft.getAllLevels(server)) {
            for (Object entity : FabricMinecraft.getAllEntities(level)) {
                if (FabricMinecraft.isRemoved(entity)) continue;
                if (!projectileClass.isInstance(entity)) continue;
                all.add(entity);
            }
        }
        // With the default cap of 200 and 250 projectiles found, excess is 50, and the first 50 in
        // collection order are discarded, ordered by level and then by entity within the level.
        if (all.size() <= maxProjectiles) return;

        int excess = all.size() - maxProjectiles;
        for (int i = 0; i < excess; i++) FabricMinecraft.discard(all.get(i));
        LOGGER.info("[projectile-limiter] Removed " + excess + " excess projectiles.");
    }
}
