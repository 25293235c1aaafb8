/*
 * Every few ticks, counts the non-player entities in each level whose portalCooldown is above
 * zero. When a level has more than the cap, it raises the cooldown of the surplus. onEnable reads
 * the config and resolves the Entity.portalCooldown field, and schedules sweep only if the field
 * is found. sweep chooses the normal or lag cap from the shared monitor and runs sweepLevel per
 * level. onDisable only cancels the task, so cooldowns already raised are left as they are.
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
 * Max concurrent portal entities: caps non-player entities with an active portal cooldown.
 * Entities that exceed the cap have their portal cooldown held, so they cannot re-enter a portal.
 */
public final class FabricPortalLimiterModule extends FabricAbstractModule {

    private final FabricPerformanceMonitorModule monitor;

    private int     maxPortalTransits;
    private int     lagMaxPortalTransits;
    private boolean lagAware;
    private double  lagTpsThreshold;
    private int     sweepIntervalTicks;

    /** Entity.portalCooldown field */
    private Field portalCooldownField;
    private boolean reflectionReady = false;

    private TaskHandle sweepTask = TaskHandle.NOOP;

    public FabricPortalLimiterModule(FabricScheduler scheduler, FabricConfig config,
                                      FabricPerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "portal-limiter"; }
    @Override public String displayName() { return "Portal Limiter (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        maxPortalTransits    = cfg.getInt("max_portal_transits",     20);
        lagMaxPortalTransits = cfg.getInt("lag_max_portal_transits",  5);
        lagAware             = cfg.getBoolean("lag_aware",            true);
        lagTpsThreshold      = cfg.getDouble ("lag_tps_threshold",    15.0);
        // Clamped to at least one tick; the same value is also the amount added to each held
        // cooldown.
        sweepIntervalTicks   = Math.max(1, cfg.getInt("sweep_interval_ticks", 5));

        resolveReflection();
        if (!reflectionReady) {
            LOGGER.warning("[portal-limiter] portalCooldown field unavailable — module disabled.");
            return;
        }

        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
    }

    private void sweep() {
        Object server = FabricServerHolder.get();
        if (server == null) return;
        // With the defaults, a TPS strictly below 15.0 lowers the cap from 20 to 5 entities per
        // level.
        boolean lagging = lagAware && monitor.isEnabled() && monitor.tps1m() < lagTpsThreshold;
        int cap = lagging ? lagMaxPortalTransits : maxPortalTransits;

        for (Object level : FabricMinecraft.getAllLevels(server)) {
            sweepLevel(level, cap);
        }
    }

    /**
     * Collects live non-player entities with a positive cooldown, then holds only the surplus
     * above the cap, leaving the rest untouched.
     */
    private void sweepLevel(Object level, int cap) {
        List<Object> inTransit = new ArrayList<>();
        for (Object entity : FabricMinecraft.getAllEntities(level)) {
            if (FabricMinecraft.isRemoved(entity)) continue;
            // Players are never counted and never held.
            if (FabricMinecraft.isPlayer(entity)) continue;
            try {
                // An entity whose field cannot be read is left out of the count entirely.
                int cooldown = portalCooldownField.getInt(entity);
                if (cooldown > 0) inTransit.add(entity);
            } catch (Throwable ignored) {}
        }

        // At or under the cap, nothing is sorted or changed.
        if (inTransit.size() <= cap) return;

        // Highest remaining cooldown first (most recently teleported)
        inTransit.sort((a, b) -> {
            try {
                // The arguments are swapped (b before a) to sort in descending order; a read
                // failure makes the comparator report the pair as equal.
                return Integer.compare(portalCooldownField.getInt(b), portalCooldownField.getInt(a));
            } catch (Throwable e) { return 0; }
        });
        // With 8 in transit and a cap of 5, the three highest cooldowns are held.
        int toCancel = inTransit.size() - cap;
        for (int i = 0; i < toCancel; i++) {
            // One sweep interval added back cancels the countdown until the next sweep, so the
            // entity stays blocked from portals while the count is over the cap.
            Object entity = inTransit.get(i);
            try {
                // With the default interval 5, a held entity at cooldown 40 becomes 45.
                portalCooldownField.setInt(entity, portalCooldownField.getInt(entity) + sweepIntervalTicks);
            } catch (Throwable ignored) {}
        }
    }

    private void resolveReflection() {
        try {
            Class<?> entityCls = Class.forName("net.minecraft.world.entity.Entity");
            // The field is searched on Entity and then its superclasses, and made accessible so
            // getInt and setInt work even if it is not public.
            portalCooldownField = findField(entityCls, "portalCooldown");
            if (portalCooldownField != null) portalCooldownField.setAccessible(true);
            reflectionReady = portalCooldownField != null;
        } catch (Throwable t) {
            // Reached when Entity cannot be loaded; reflectionReady stays false, so no sweep is
            // scheduled.
            LOGGER.warning("[portal-limiter] Reflection init failed: " + t.getMessage());
        }
    }

    /**
     * Returns the first declared field with this name from the class or any superclass, or null if
     * none has it.
     */
    private static Field findField(Class<?> cls, String name) {
        Class<?> c = cls;
        while (c != null) {
            try { return c.getDeclaredField(name); } catch (NoSuchFieldException ignored) { c = c.getSuperclass(); }
        }
        return null;
    }
}
