package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricMinecraft;
import dev.belrirex.performancex.fabric.FabricScheduler;
import dev.belrirex.performancex.fabric.FabricServerHolder;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Collision Limiter module (Fabric backend).
 *
 * Disables collisions on problem entities (item entities, item frames,
 * projectiles) and optionally on mobs when the server is lagging.
 *
 * ## Fabric-specific notes
 * The full entity list is swept periodically (every {@link #sweepIntervalTicks}
 * ticks) and the settings are applied to each entity found.
 *
 * Collisions are turned off by setting the {@code Entity.noPhysics} field
 * through reflection.
 *
 * If the field cannot be resolved at init time the module logs a warning and
 * stays inactive.
 */
public final class FabricCollisionLimiterModule extends FabricAbstractModule {

    /**
     * Used only by checkLag, the sole writer of lagModeActive apart from onDisable.
     */
    private final FabricPerformanceMonitorModule monitor;

    // ── Config ────────────────────────────────────────────────────────────────
    private boolean disableItemEntities;
    private boolean disableItemFrames;
    private boolean disableProjectiles;
    private boolean lagAware;
    private double  lagTpsThreshold;
    private boolean disableMobsOnLag;
    private int     sweepIntervalTicks;
    private List<String> disabledDimensions;

    /**
     * Volatile so writes from checkLag and onDisable are seen by sweep, whichever thread runs each
     * task.
     */
    private volatile boolean lagModeActive = false;
    private Field noPhysics;        // Entity.noPhysics — sets collision off
    private Class<?> projectileClass;
    private boolean reflectionReady = false;

    private dev.belrirex.performancex.core.scheduler.TaskHandle sweepTask   = dev.belrirex.performancex.core.scheduler.TaskHandle.NOOP;
    private dev.belrirex.performancex.core.scheduler.TaskHandle lagCheckTask = dev.belrirex.performancex.core.scheduler.TaskHandle.NOOP;

    public FabricCollisionLimiterModule(FabricScheduler scheduler, FabricConfig config,
                                         FabricPerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "collision-limiter"; }
    @Override public String displayName() { return "Collision Limiter (Fabric)"; }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        disableItemEntities  = cfg.getBoolean("disable_item_entities", true);
        disableItemFrames    = cfg.getBoolean("disable_item_frames",   true);
        disableProjectiles   = cfg.getBoolean("disable_projectiles",   true);
        lagAware             = cfg.getBoolean("lag_aware",             true);
        lagTpsThreshold      = cfg.getDouble( "lag_tps_threshold",    16.0);
        disableMobsOnLag     = cfg.getBoolean("disable_mobs_on_lag",   true);
        // Clamped to at least 20 ticks, so a configured 5 becomes 20; the default 200 ticks is 10
        // s at 20 ticks per second.
        sweepIntervalTicks   = Math.max(20, cfg.getInt("sweep_interval_ticks", 200)); // 10 s default
        disabledDimensions   = cfg.getStringList("disabled_dimensions");

        resolveReflection();
        // No task is scheduled on this path, so both handles stay NOOP and onDisable can still
        // cancel them.
        if (!reflectionReady) {
            LOGGER.warning("[collision-limiter] noPhysics field unavailable — module disabled.");
            return;
        }

        // The initial delay equals the period, so the first sweep runs one full interval after
        // enable.
        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);

        if (lagAware) {
            // Check lag state every 5 s (100 ticks)
            lagCheckTask = scheduler.repeatGlobal(100L, 100L, this::checkLag);
        }
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask   = dev.belrirex.performancex.core.scheduler.TaskHandle.NOOP;
        lagCheckTask.cancel();
        lagCheckTask = dev.belrirex.performancex.core.scheduler.TaskHandle.NOOP;

        // Restore physics on all entities
        Object server = FabricServerHolder.get();
        // Resets every entity in every level, including disabled dimensions and entities no rule
        // ever matched.
        if (server != null && reflectionReady) {
            for (Object level : FabricMinecraft.getAllLevels(server)) {
                for (Object entity : FabricMinecraft.getAllEntities(level)) {
                    // Failures are swallowed per entity so one bad entity does not stop the
                    // restore of the rest.
                    try { noPhysics.setBoolean(entity, false); } catch (Throwable ignored) {}
                }
            }
        }
        // A later enable starts out of lag mode until its first checkLag runs.
        lagModeActive = false;
    }

    // ── Lag check ─────────────────────────────────────────────────────────────

    private void checkLag() {
        // With the monitor off, lag mode is forced off, so mobs regain collisions on the next
        // sweep.
        if (!monitor.isEnabled()) { lagModeActive = false; return; }
        // Strict less-than: TPS exactly at the threshold is not lag. There is no hysteresis, so
        // the mode can flip on every check.
        lagModeActive = monitor.tps1m() < lagTpsThreshold;
    }

    // ── Entity sweep ──────────────────────────────────────────────────────────

    /**
     * Scans all entities in all levels and applies collision settings.
     */
    private void sweep() {
        Object server = FabricServerHolder.get();
        if (server == null) return;

        for (Object level : FabricMinecraft.getAllLevels(server)) {
            // Exact string match on the dimension id; entities there keep whatever noPhysics they
            // already had.
            if (disabledDimensions.contains(FabricMinecraft.getDimensionId(level))) continue;

            for (Object entity : FabricMinecraft.getAllEntities(level)) {
                if (FabricMinecraft.isRemoved(entity)) continue;
                // Skipped before applyToEntity, so player noPhysics is never written by a sweep.
                if (FabricMinecraft.isPlayer(entity)) continue; // never touch players
                applyToEntity(entity);
            }
        }
    }

    /**
     * Determines whether a specific entity should have collisions disabled
     * and sets {@code noPhysics} accordingly.
     */
    private void applyToEntity(Object entity) {
        // An entity matching no rule is written false, which clears a flag set by an earlier
        // lag-mode sweep.
        boolean disable = false;

        if (disableItemEntities && FabricMinecraft.isItemEntity(entity)) {
            disable = true;
        }
        if (disableItemFrames && FabricMinecraft.isItemFrame(entity)) {
            disable = true;
        }
        if (disableProjectiles && isProjectile(entity)) {
            disable = true;
        }
        // If lag_aware is off, checkLag is never scheduled, so lagModeActive stays false and this
        // rule never matches.
        if (lagModeActive && disableMobsOnLag && FabricMinecraft.isMob(entity)) {
            disable = true;
        }

        try { noPhysics.setBoolean(entity, disable); }
        catch (Throwable ignored) {}
    }

    private boolean isProjectile(Object entity) {
        // A missing Projectile class only turns this rule off; the module stays active.
        return projectileClass != null && projectileClass.isInstance(entity);
    }

    // ── Reflection setup ──────────────────────────────────────────────────────

    private void resolveReflection() {
        try {
            Class<?> entityCls = Class.forName("net.minecraft.world.entity.Entity");
            noPhysics = findField(entityCls, "noPhysics");
            if (noPhysics != null) noPhysics.setAccessible(true);

            // Projectile class — present for arrows, snowballs, etc.
            try {
                projectileClass = Class.forName("net.minecraft.world.entity.projectile.Projectile");
            } catch (Throwable ignored) {}

            // Only noPhysics is required; projectileClass is optional.
            reflectionReady = noPhysics != null;
        } catch (Throwable t) {
            LOGGER.warning("[collision-limiter] Reflection init failed: " + t.getMessage());
        }
    }

    /**
     * Searches declared fields of any visibility, nearest class first; null when no class in the
     * chain has the name.
     */
    private static Field findField(Class<?> clazz, String name) {
        Class<?> c = clazz;
        while (c != null) {
            try { return c.getDeclaredField(name); }
            catch (NoSuchFieldException ignored) {}
            c = c.getSuperclass();
        }
        return null;
    }
}
