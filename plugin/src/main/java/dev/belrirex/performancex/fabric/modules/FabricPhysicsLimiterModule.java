/*
 * Every few ticks, trims the falling-block entities in each loaded level down to a per-level cap.
 * While the monitor reports low TPS, it also sets the noPhysics flag on primed TNT. onEnable reads
 * the config and resolves the Entity.noPhysics field plus the falling-block and TNT classes, and
 * schedules sweep only after that succeeds. sweep picks the cap from the lag state and passes it
 * to sweepLevel for each level. The TNT flag is cleared only in onDisable, which walks every TNT
 * entity and sets noPhysics back to false.
 */
package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricMinecraft;
import dev.belrirex.performancex.fabric.FabricScheduler;
import dev.belrirex.performancex.fabric.FabricServerHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Caps the number of falling blocks per world per sweep tick.
 * Also optionally disables gravity/physics on primed TNT when server lags.
 */
public final class FabricPhysicsLimiterModule extends FabricAbstractModule {

    /**
     * Shared monitor whose one-minute TPS decides whether the lag cap and the TNT change apply; a
     * disabled monitor counts as not lagging.
     */
    private final FabricPerformanceMonitorModule monitor;

    private int     maxFallingBlocksPerWorld;
    private int     lagMaxFallingBlocksPerWorld;
    private boolean disableTntPhysicsOnLag;
    private boolean lagAware;
    private double  lagTpsThreshold;
    private int     sweepIntervalTicks;

    /** Cached reflection: net.minecraft.world.entity.item.FallingBlockEntity */
    private Class<?> fallingBlockClass;
    /** Cached reflection: net.minecraft.world.entity.item.PrimedTnt */
    private Class<?> tntClass;
    /** Cached reflection: Entity.noPhysics (boolean) */
    private Field noPhysics;
    private boolean reflectionReady = false;

    private TaskHandle sweepTask = TaskHandle.NOOP;

    public FabricPhysicsLimiterModule(FabricScheduler scheduler, FabricConfig config,
                                       FabricPerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "physics-limiter"; }
    @Override public String displayName() { return "Physics Limiter (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        maxFallingBlocksPerWorld    = cfg.getInt("max_falling_blocks_per_world",  200);
        lagMaxFallingBlocksPerWorld = cfg.getInt("lag_max_falling_blocks_per_world", 50);
        disableTntPhysicsOnLag      = cfg.getBoolean("disable_tnt_physics_on_lag",  true);
        lagAware                    = cfg.getBoolean("lag_aware",                   true);
        lagTpsThreshold             = cfg.getDouble ("lag_tps_threshold",           15.0);
        // Clamped to at least one tick, so the sweep period never drops below one tick whatever
        // the setting holds.
        sweepIntervalTicks          = Math.max(1, cfg.getInt("sweep_interval_ticks", 5));

        resolveReflection();
        // Only the noPhysics field is required; if either entity class failed to load, the sweep
        // still runs and skips that kind of entity.
        if (!reflectionReady) {
            LOGGER.warning("[physics-limiter] noPhysics field unavailable — module disabled.");
            return;
        }

        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        // Cancelling first means no later sweep sets the flag again after the restore below.
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
        // Restore noPhysics on all TNT entities
        Object server = FabricServerHolder.get();
        if (server == null || noPhysics == null) return;
        for (Object level : FabricMinecraft.getAllLevels(server)) {
            for (Object entity : FabricMinecraft.getAllEntities(level)) {
                // Every TNT entity is reset to false, whether or not a sweep set the flag on it.
                if (tntClass != null && tntClass.isInstance(entity)) {
                    try { noPhysics.setBoolean(entity, false); } catch (Throwable ignored) {}
                }
            }
        }
    }

    private void sweep() {
        Object server = FabricServerHolder.get();
        if (server == null) return;
        // All three must hold for lag mode; with the default threshold 15.0, a TPS of 14.9 uses
        // the lag cap and 15.0 uses the normal one.
        boolean lagging = lagAware && monitor.isEnabled() && monitor.tps1m() < lagTpsThreshold;
        int cap = lagging ? lagMaxFallingBlocksPerWorld : maxFallingBlocksPerWorld;

        for (Object level : FabricMinecraft.getAllLevels(server)) {
            sweepLevel(level, cap, lagging);
        }
    }

    /**
     * A single pass over the level's entities both collects live falling blocks and flags TNT,
     * then the surplus blocks are discarded.
     */
    private void sweepLevel(Object level, int cap, boolean lagging) {
        List<Object> fallingBlocks = new ArrayList<>();
        for (Object entity : FabricMinecraft.getAllEntities(level)) {
            // Removed entities neither count toward the cap nor get flagged.
            if (FabricMinecraft.isRemoved(entity)) continue;
            if (fallingBlockClass != null && fallingBlockClass.isInstance(entity)) {
                fallingBlocks.add(entity);
            }
            if (lagging && disableTntPhysicsOnLag
                    && tntClass != null && tntClass.isInstance(entity)) {
                try { noPhysics.setBoolean(entity, true); } catch (Throwable ignored) {}
            }
        }
        // Example: 230 falling blocks with the normal cap 200 discards the first 30 collected;
        // under lag with cap 50, 180 go. Which ones go follows getAllEntities iteration order, not
        // block age.
        if (fallingBlocks.size() > cap) {
            int toRemove = fallingBlocks.size() - cap;
            for (int i = 0; i < toRemove; i++) {
                FabricMinecraft.discard(fallingBlocks.get(i));
            }
        }
    }

    private void resolveReflection() {
        try {
            Class<?> entityCls = Class.forName("net.minecraft.world.entity.Entity");
            // findField searches Entity and then its superclasses; setAccessible lets setBoolean
            // write the field even if it is not public.
            noPhysics = findField(entityCls, "noPhysics");
            if (noPhysics != null) noPhysics.setAccessible(true);
            try {
                fallingBlockClass = Class.forName("net.minecraft.world.entity.item.FallingBlockEntity");
            } catch (Throwable ignored) {}
            // TNTEntity is tried only when PrimedTnt fails to load; if both fail, tntClass stays
            // null and TNT handling is off.
            try {
                // Try PrimedTnt first, then TNTEntity
                tntClass = Class.forName("net.minecraft.world.entity.item.PrimedTnt");
            } catch (Throwable ignored) {
                try {
                    tntClass = Class.forName("net.minecraft.world.entity.item.TNTEntity");
                } catch (Throwable ignored2) {}
            }
            reflectionReady = noPhysics != null;
        } catch (Throwable t) {
            // Reached when Entity itself cannot be loaded; reflectionReady stays false and
            // onEnable does not schedule the sweep.
            LOGGER.warning("[physics-limiter] Reflection init failed: " + t.getMessage());
        }
    }

    /**
     * Returns the first declared field with the given name, searching the class and then each
     * superclass, or null when none declares it.
     */
    private static Field findField(Class<?> cls, String name) {
        Class<?> c = cls;
        while (c != null) {
            try { return c.getDeclaredField(name); } catch (NoSuchFieldException ignored) { c = c.getSuperclass(); }
        }
        return null;
    }
}
