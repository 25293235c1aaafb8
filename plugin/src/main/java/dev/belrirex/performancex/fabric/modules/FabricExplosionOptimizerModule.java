/*
 * Caps live primed TNT per dimension on a task that runs every tick. On enable it reads the cap,
 * the lag settings and the disabled dimensions, then looks up the PrimedTnt class by name. If the
 * lookup fails, it logs a warning and schedules nothing. Each tick it collects the non-removed TNT
 * in each enabled level and discards the earliest ones in iteration order beyond the limit. The
 * limit is halved while the monitor reports lag.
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
 * Limits the number of concurrent PrimedTNT entities per dimension.
 * When the count exceeds the cap the extras are despawned, preventing
 * chain-reaction lag.
 */
public final class FabricExplosionOptimizerModule extends FabricAbstractModule {

    private final FabricPerformanceMonitorModule monitor;

    private int          maxTntPerDimension;
    private boolean      lagAware;
    private double       lagTpsThreshold;
    private List<String> disabledDimensions;

    /**
     * Stays null when the class lookup fails, and sweep returns at once in that case.
     */
    private Class<?>   primedTntClass;
    private TaskHandle sweepTask = TaskHandle.NOOP;

    public FabricExplosionOptimizerModule(FabricScheduler scheduler,
                                           FabricConfig config,
                                           FabricPerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "explosion-optimizer"; }
    @Override public String displayName() { return "Explosion Optimizer (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        maxTntPerDimension = cfg.getInt("max_tnt_per_dimension", 40);
        lagAware           = cfg.getBoolean("lag_aware",   true);
        lagTpsThreshold    = cfg.getDouble("lag_tps_threshold", 15.0);
        disabledDimensions = cfg.getStringList("disabled_dimensions");

        try {
            // Catching Throwable covers both ClassNotFoundException and linkage errors raised
            // while loading the class.
            primedTntClass = Class.forName("net.minecraft.world.entity.item.PrimedTnt");
        } catch (Throwable t) {
            LOGGER.warning("[explosion-optimizer] PrimedTnt class not found — module disabled.");
            return;
        }

        // The delay and the period are both one tick, so the TNT count is checked every server
        // tick.
        sweepTask = scheduler.repeatGlobal(1L, 1L, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
    }

    private void sweep() {
        Object server = FabricServerHolder.get();
        if (server == null) return;
        if (primedTntClass == null) return;

        // With lagAware false this is always false and the full cap applies; when lagging, the
        // integer division turns the default 40 into 20 and a cap of 41 into 20.
        boolean lagging = lagAware && monitor.isLagging(lagTpsThreshold);
        // The cap is halved while the server is lagging
        int limit = lagging ? maxTntPerDimension / 2 : maxTntPerDimension;

        for (Object level : FabricMinecraft.getAllLevels(server)) {
            if (disabledDimensions.contains(FabricMinecraft.getDimensionId(level))) continue;

            // A fresh list per level makes the limit apply to each dimension separately, not to
            // the server as a whole.
            List<Object> tntEntities = new ArrayList<>();
            for (Object entity : FabricMinecraft.getAllEntities(level)) {
                // isInstance also matches subclasses of PrimedTnt; entities already flagged as
                // removed are not counted.
                if (!FabricMinecraft.isRemoved(entity) && primedTntClass.isInstance(entity)) {
                    tntEntities.add(entity);
                }
            }

            if (tntEntities.size() <= limit) continue;

            // Despawn the first extras in iteration order
            int toRemove = tntEntities.size() - limit;
            // Example: 25 TNT with a limit of 20 discards the first 5 returned by getAllEntities,
            // with no ordering by fuse or position.
            for (int i = 0; i < toRemove; i++) {
                FabricMinecraft.discard(tntEntities.get(i));
            }
        }
    }
}
