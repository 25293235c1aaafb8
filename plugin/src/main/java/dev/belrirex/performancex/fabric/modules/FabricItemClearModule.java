/*
 * Deletes every ground item entity in each enabled dimension on a repeating countdown, with a chat
 * broadcast beforehand. onEnable arms ticksUntilClear and schedules tick every 20 ticks; tick
 * counts down, sends the warning, calls performClear when the count reaches zero, then rearms.
 * With lag_aware on, the warning and the clear happen only while the monitor reports lag, yet the
 * countdown restarts either way.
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
 * Removes all ground-item entities from all non-disabled worlds at a fixed interval.
 */
public final class FabricItemClearModule extends FabricAbstractModule {

    private int intervalSeconds;
    private int warnSeconds;
    private boolean lagAware;
    private double lagTpsThreshold;
    private List<String> disabledDimensions;

    private final FabricPerformanceMonitorModule monitor;
    private TaskHandle clearTask = TaskHandle.NOOP;
    /**
     * Remaining ticks before the next clear; tick lowers it in steps of 20.
     */
    private int ticksUntilClear;
    /**
     * Resolved once when the class loads; if the lookup fails it stays null and performClear
     * removes nothing.
     */
    private static Class<?> itemEntityClass;
    static {
        try { itemEntityClass = Class.forName("net.minecraft.world.entity.item.ItemEntity"); }
        catch (Throwable ignored) {}
    }

    public FabricItemClearModule(FabricScheduler scheduler, FabricConfig config,
                                  FabricPerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "item-clear"; }
    @Override public String displayName() { return "Item Clear (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        intervalSeconds   = cfg.getInt("interval_seconds", 300);
        warnSeconds       = cfg.getInt("warn_seconds", 30);
        lagAware          = cfg.getBoolean("lag_aware", false);
        lagTpsThreshold   = cfg.getDouble("lag_tps_threshold", 17.0);
        disabledDimensions = cfg.getStringList("disabled_dimensions");
        // Example: the default 300 seconds gives 6000 ticks.
        ticksUntilClear  = intervalSeconds * 20;
        clearTask = scheduler.repeatGlobal(20L, 20L, this::tick);
    }

    @Override
    protected void onDisable() {
        clearTask.cancel(); clearTask = TaskHandle.NOOP;
    }

    private void tick() {
        // Runs once every 20 ticks
        ticksUntilClear -= 20;
        // The warning fires on the one tick where this reads exactly warnSeconds; the first tick
        // already reads intervalSeconds - 1, so a warnSeconds at or above intervalSeconds never
        // fires, and 0 coincides with the clear.
        int secondsLeft = ticksUntilClear / 20;

        if (secondsLeft == warnSeconds && (!lagAware || monitor.isLagging(lagTpsThreshold))) {
            Object srv = FabricServerHolder.get();
            if (srv != null)
                FabricMinecraft.broadcastMessage(srv,
                    "[PerformanceX] Items will be cleared in " + secondsLeft + " seconds.");
        }

        if (ticksUntilClear <= 0) {
            performClear();
            // Rearmed even when performClear returned early, so a skipped clear waits a full
            // interval.
            ticksUntilClear = intervalSeconds * 20;
        }
    }

    private void performClear() {
        if (lagAware && !monitor.isLagging(lagTpsThreshold)) return;
        Object server = FabricServerHolder.get();
        if (server == null) return;
        int total = 0;
        for (Object level : FabricMinecraft.getAllLevels(server)) {
            if (disabledDimensions.contains(FabricMinecraft.getDimensionId(level))) continue;
            // Matches are gathered first and discarded only after the scan over getAllEntities
            // finishes.
            List<Object> toRemove = new ArrayList<>();
            for (Object entity : FabricMinecraft.getAllEntities(level)) {
                if (FabricMinecraft.isRemoved(entity)) continue;
                if (itemEntityClass == null || !itemEntityClass.isInstance(entity)) continue;
                toRemove.add(entity);
            }
            toRemove.forEach(FabricMinecraft::discard);
            total += toRemove.size();
        }
        if (total > 0) LOGGER.info("[item-clear] Cleared " + total + " ground items.");
    }
}
