/*
 * Caps the length of each server level's blockEvents list once per tick by dropping entries from
 * its tail. onEnable reads the limits and resolves the field through reflection, and schedules
 * trim only when the field was found. trim picks the normal or lag limit from the shared monitor
 * and applies it to every level.
 */
package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricMinecraft;
import dev.belrirex.performancex.fabric.FabricScheduler;
import dev.belrirex.performancex.fabric.FabricServerHolder;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Trims the blockEvents queue of each ServerLevel to keep piston activity bounded.
 */
public final class FabricPistonLimiterModule extends FabricAbstractModule {

    private final FabricPerformanceMonitorModule monitor;

    private int     maxBlockEventsPerTick;
    private int     lagMaxBlockEventsPerTick;
    private boolean lagAware;
    private double  lagTpsThreshold;

    /**
     * ServerLevel.blockEvents, found on ServerLevel or a superclass and made accessible once at
     * enable.
     */
    private Field blockEventsField;
    private boolean reflectionReady = false;

    private TaskHandle trimTask = TaskHandle.NOOP;

    public FabricPistonLimiterModule(FabricScheduler scheduler, FabricConfig config,
                                      FabricPerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "piston-limiter"; }
    @Override public String displayName() { return "Piston Limiter (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        maxBlockEventsPerTick     = cfg.getInt("max_block_events_per_tick",     64);
        lagMaxBlockEventsPerTick  = cfg.getInt("lag_max_block_events_per_tick", 16);
        lagAware                  = cfg.getBoolean("lag_aware",                 true);
        lagTpsThreshold           = cfg.getDouble ("lag_tps_threshold",         15.0);

        resolveReflection();
        if (!reflectionReady) {
            LOGGER.warning("[piston-limiter] blockEvents field unavailable — module disabled.");
            return;
        }

        // The first run comes after one tick and then every tick, so the list is checked each tick
        // at whatever point the scheduler runs the task.
        trimTask = scheduler.repeatGlobal(1L, 1L, this::trim);
    }

    @Override
    protected void onDisable() {
        trimTask.cancel();
        trimTask = TaskHandle.NOOP;
    }

    private void trim() {
        Object server = FabricServerHolder.get();
        if (server == null) return;
        // The lag limit applies only when lag_aware is on, the monitor is enabled, and one-minute
        // TPS is strictly below the threshold.
        boolean lagging = lagAware && monitor.isEnabled() && monitor.tps1m() < lagTpsThreshold;
        int limit = lagging ? lagMaxBlockEventsPerTick : maxBlockEventsPerTick;

        for (Object level : FabricMinecraft.getAllLevels(server)) {
            try {
                @SuppressWarnings("unchecked")
                List<Object> events = (List<Object>) blockEventsField.get(level);
                // Removing at the last index keeps the earliest entries: with 80 queued and the
                // default limit 64, the last 16 are dropped; under lag with limit 16, the last 64
                // go. Dropped entries are not kept anywhere.
                if (events != null && events.size() > limit) {
                    while (events.size() > limit) events.remove(events.size() - 1);
                }
            } catch (Throwable ignored) {}
        }
    }

    private void resolveReflection() {
        try {
            Class<?> levelCls = Class.forName("net.minecraft.server.level.ServerLevel");
            blockEventsField = findField(levelCls, "blockEvents");
            if (blockEventsField != null) blockEventsField.setAccessible(true);
            // The module runs only when the field was found; a missing ServerLevel class lands in
            // the catch and leaves reflectionReady false.
            reflectionReady = blockEventsField != null;
        } catch (Throwable t) {
            LOGGER.warning("[piston-limiter] Reflection init failed: " + t.getMessage());
        }
    }

    /**
     * Searches the class and then each superclass for a declared field with this name; returns
     * null when none has it.
     */
    private static Field findField(Class<?> cls, String name) {
        Class<?> c = cls;
        while (c != null) {
            try { return c.getDeclaredField(name); } catch (NoSuchFieldException ignored) { c = c.getSuperclass(); }
        }
        return null;
    }
}
