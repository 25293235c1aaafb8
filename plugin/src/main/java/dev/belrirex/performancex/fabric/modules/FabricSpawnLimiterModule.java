/*
 * Caps monsters, animals and ambient mobs separately within each level on a repeating global
 * sweep. When lag_aware is set, sweep runs only while the monitor reports lag. It hands each level
 * to sweepLevel, which sorts eligible mobs into three lists by category name and passes each list
 * to trim with its own limit. onDisable cancels the scheduled sweep.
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
 * Fabric spawn-limiter.
 *
 * <p>Runs a periodic global check and discards entities beyond the per-category
 * thresholds in each dimension.</p>
 */
public final class FabricSpawnLimiterModule extends FabricAbstractModule {

    /**
     * Limits apply per level, so each dimension can hold up to this many monsters independently of
     * the others.
     */
    private int maxMonstersPerDimension;
    private int maxAnimalsPerDimension;
    private int maxAmbientPerDimension;
    private int sweepIntervalTicks;
    private boolean lagAware;
    private double lagTpsThreshold;

    private final FabricPerformanceMonitorModule monitor;
    private TaskHandle sweepTask = TaskHandle.NOOP;

    public FabricSpawnLimiterModule(FabricScheduler scheduler, FabricConfig config,
                               FabricPerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "spawn-limiter"; }
    @Override public String displayName() { return "Spawn Limiter (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        maxMonstersPerDimension = cfg.getInt("max_monsters_per_dimension", 300);
        maxAnimalsPerDimension  = cfg.getInt("max_animals_per_dimension", 200);
        maxAmbientPerDimension  = cfg.getInt("max_ambient_per_dimension", 150);
        sweepIntervalTicks      = cfg.getInt("check_interval_ticks", 100);
        lagAware                = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold         = cfg.getDouble("lag_tps_threshold", 15.0);

        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
    }

    private void sweep() {
        // Without lag_aware every interval sweeps; with it, the sweep waits until
        // monitor.isLagging(lagTpsThreshold) is true.
        if (lagAware && !monitor.isLagging(lagTpsThreshold)) return;
        Object server = FabricServerHolder.get();
        if (server == null) return;

        for (Object level : FabricMinecraft.getAllLevels(server)) {
            sweepLevel(level);
        }
    }

    private void sweepLevel(Object level) {
        List<Object> monsters = new ArrayList<>();
        List<Object> animals  = new ArrayList<>();
        List<Object> ambient  = new ArrayList<>();

        for (Object entity : FabricMinecraft.getAllEntities(level)) {
            // Players, non-mobs, and mobs that are named, leashed or tamed are never collected, so
            // they are never discarded and never use up a category's allowance.
            if (FabricMinecraft.isRemoved(entity)) continue;
            if (FabricMinecraft.isPlayer(entity)) continue;
            if (!FabricMinecraft.isMob(entity)) continue;
            if (FabricMinecraft.hasCustomName(entity)) continue;
            if (FabricMinecraft.isLeashed(entity)) continue;
            if (FabricMinecraft.isTamed(entity)) continue;

            // Categories are matched by name; any name not listed below falls to default and is
            // neither counted nor capped.
            String cat = FabricMinecraft.getMobCategory(entity);
            switch (cat) {
                case "MONSTER"                   -> monsters.add(entity);
                case "CREATURE"                  -> animals.add(entity);
                // These three categories share one list and therefore the single
                // maxAmbientPerDimension limit.
                case "AMBIENT", "WATER_AMBIENT",
                     "UNDERGROUND_WATER_CREATURE" -> ambient.add(entity);
                default -> {}
            }
        }

        trim(monsters, maxMonstersPerDimension, "monsters");
        trim(animals,  maxAnimalsPerDimension,  "animals");
        trim(ambient,  maxAmbientPerDimension,  "ambient mobs");
    }

    private void trim(List<Object> list, int max, String label) {
        // With a cap of 300 and 350 monsters, excess is 50, and entries 0 through 49 in the
        // level's iteration order are discarded. At or below the cap nothing is discarded and
        // nothing is logged.
        if (list.size() <= max) return;
        // Discard the first entries beyond the limit
        int excess = list.size() - max;
        for (int i = 0; i < excess; i++) {
            FabricMinecraft.discard(list.get(i));
        }
        LOGGER.info("[spawn-limiter] Trimmed " + excess + " excess " + label + ".");
    }
}
