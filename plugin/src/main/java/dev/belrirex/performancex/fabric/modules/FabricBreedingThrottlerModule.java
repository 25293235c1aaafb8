/*
 * Periodically counts unnamed baby mobs across all levels and discards every one found after the
 * configured quota, optionally only while the monitor's isLagging check with the configured
 * threshold passes. Baby detection uses AgeableMob.isBaby looked up by reflection once at class
 * load, and if that lookup fails the sweep does nothing. onEnable reads config and starts the
 * repeating sweep, onDisable cancels it, and lastThrottledCount exposes the size of the last
 * removal.
 */
package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricMinecraft;
import dev.belrirex.performancex.fabric.FabricScheduler;
import dev.belrirex.performancex.fabric.FabricServerHolder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Breeding Throttler (Fabric) — limits the number of baby mobs across the
 * server using a periodic sweep on the Fabric scheduler.
 */
public final class FabricBreedingThrottlerModule extends FabricAbstractModule {

    private int maxBabiesPerSweep;
    private int sweepIntervalTicks;
    private boolean lagAware;
    private double lagTpsThreshold;

    private final FabricPerformanceMonitorModule monitor;

    private TaskHandle sweepTask = TaskHandle.NOOP;

    /**
     * Written by the sweep and readable from other threads through lastThrottledCount; early
     * returns leave the previous value in place.
     */
    private final AtomicInteger throttledCount = new AtomicInteger(0);

    public FabricBreedingThrottlerModule(FabricScheduler scheduler,
                                          FabricConfig config,
                                          FabricPerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "breeding-throttler"; }
    @Override public String displayName() { return "Breeding Throttler (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        maxBabiesPerSweep  = cfg.getInt       ("max_babies_per_sweep", 20);
        sweepIntervalTicks = cfg.getInt       ("check_interval_ticks",  60);
        lagAware           = cfg.getBoolean   ("lag_aware",             true);
        lagTpsThreshold    = cfg.getDouble    ("lag_tps_threshold",     17.0);

        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks,
                this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
    }

    public int lastThrottledCount() { return throttledCount.get(); }

    // ── Sweep logic ──────────────────────────────────────────────────────────

    private void sweep() {
        if (lagAware && !monitor.isLagging(lagTpsThreshold)) return;
        if (isBaby == null) return;

        Object server = FabricServerHolder.get();
        if (server == null) return;

        int babies = 0;
        List<Object> excess = new ArrayList<>();

        for (Object level : FabricMinecraft.getAllLevels(server)) {
            for (Object entity : FabricMinecraft.getAllEntities(level)) {
                if (FabricMinecraft.isRemoved(entity)) continue;
                if (!isBabyMob(entity)) continue;
                if (FabricMinecraft.hasCustomName(entity)) continue; // protect named

                babies++;
                // Keeps the first maxBabiesPerSweep babies in iteration order and queues the rest:
                // with a quota of 20 and 25 babies, the last 5 seen are removed. Named babies are
                // skipped before counting, so they use none of the quota.
                if (babies > maxBabiesPerSweep) {
                    excess.add(entity);
                }
            }
        }

        throttledCount.set(excess.size());
        // Discarding happens only after both loops finish, so no entity is discarded while the
        // level entity lists are still being walked.
        excess.forEach(FabricMinecraft::discard);

        if (!excess.isEmpty()) {
            LOGGER.info("[breeding-throttler] Removed " + excess.size() + " excess baby mobs.");
        }
    }

    // ── Reflection ────────────────────────────────────────────────────────────

    private static Method isBaby;
    private static Method getAge;
    static {
        try {
            // Any failure before isBaby is assigned, such as the class being absent, leaves it
            // null, which makes sweep and isBabyMob return early.
            Class<?> ageable = Class.forName("net.minecraft.world.entity.AgeableMob");
            isBaby = ageable.getMethod("isBaby");
            getAge = ageable.getMethod("getAge");
        } catch (Throwable ignored) {}
    }

    private static boolean isBabyMob(Object entity) {
        if (isBaby == null) return false;
        // Invoking on an entity that is not an AgeableMob throws, so such entities count as not
        // babies.
        try { return (boolean) isBaby.invoke(entity); }
        catch (Throwable t) { return false; }
    }
}
