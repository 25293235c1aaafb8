/*
 * Trims mobs per chunk on a repeating global task. On enable it reads four per-category caps, the
 * sweep interval, the lag settings and the disabled dimensions from the module config, then
 * schedules the sweep. Each sweep can return early unless the monitor reports lag. It then walks
 * every level not listed as disabled and groups live non-player mobs by category and chunk key. In
 * each group that is over its cap it discards the lowest-priority extras. The caps are read only
 * in onEnable, so a config change takes effect only after the module is disabled and enabled
 * again.
 */
package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricMinecraft;
import dev.belrirex.performancex.fabric.FabricScheduler;
import dev.belrirex.performancex.fabric.FabricServerHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Periodically sweeps all worlds and removes excess mobs when per-chunk
 * limits are exceeded.  Mobs with custom names or riding entities are
 * considered higher-priority (they get culled last).
 */
public final class FabricEntityLimiterModule extends FabricAbstractModule {

    /**
     * Per-chunk cap for one category bucket; a bucket whose size is at or below its cap is left
     * untouched.
     */
    private int     maxMonster;
    private int     maxAnimal;
    private int     maxAmbient;
    private int     maxWaterAnimal;
    private int     sweepIntervalTicks;
    /**
     * When true, a sweep runs only while the monitor reports TPS below lagTpsThreshold; when
     * false, every scheduled sweep runs.
     */
    private boolean lagAware;
    private double  lagTpsThreshold;
    /**
     * Matched against getDimensionId with List.contains, so entries must equal the id string
     * exactly.
     */
    private List<String> disabledDimensions;

    private final FabricPerformanceMonitorModule monitor;

    /**
     * Starts as NOOP so onDisable can call cancel even if onEnable never scheduled anything.
     */
    private TaskHandle sweepTask = TaskHandle.NOOP;

    public FabricEntityLimiterModule(FabricScheduler scheduler,
                                      FabricConfig config,
                                      FabricPerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "entity-limiter"; }
    @Override public String displayName() { return "Entity Limiter (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        maxMonster       = cfg.getInt("max_monsters_per_chunk",    20);
        maxAnimal        = cfg.getInt("max_animals_per_chunk",     10);
        maxAmbient       = cfg.getInt("max_ambient_per_chunk",     15);
        maxWaterAnimal   = cfg.getInt("max_water_animals_per_chunk", 5);
        sweepIntervalTicks = cfg.getInt("check_interval_ticks", 100);
        lagAware         = cfg.getBoolean("lag_aware",   true);
        lagTpsThreshold  = cfg.getDouble("lag_tps_threshold", 15.0);
        disabledDimensions = cfg.getStringList("disabled_dimensions");

        // The delay and the period are both sweepIntervalTicks, so with the default of 100 the
        // first sweep runs 100 ticks after enable and then every 100 ticks.
        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        // Dropping the handle makes a second onDisable a harmless no-op cancel.
        sweepTask = TaskHandle.NOOP;
    }

    // ── Sweep ─────────────────────────────────────────────────────────────────

    private void sweep() {
        // When lag-aware, only sweep while the server is lagging.
        if (lagAware && !monitor.isLagging(lagTpsThreshold)) return;

        Object server = FabricServerHolder.get();
        // With no server held, the sweep does nothing this round.
        if (server == null) return;

        for (Object level : FabricMinecraft.getAllLevels(server)) {
            if (disabledDimensions.contains(FabricMinecraft.getDimensionId(level))) continue;
            sweepLevel(level);
        }
    }

    private void sweepLevel(Object level) {
        // Bucket mobs by category + chunk
        Map<Long, List<Object>> monsterMap     = new HashMap<>();
        Map<Long, List<Object>> animalMap      = new HashMap<>();
        Map<Long, List<Object>> ambientMap     = new HashMap<>();
        Map<Long, List<Object>> waterMap       = new HashMap<>();

        // Maps are rebuilt on every sweep, so counts reflect only the entities present in this
        // pass.
        for (Object entity : FabricMinecraft.getAllEntities(level)) {
            if (FabricMinecraft.isRemoved(entity)) continue;
            if (FabricMinecraft.isPlayer(entity))  continue;
            if (!FabricMinecraft.isMob(entity))     continue;

            // Mobs share a list only if they are in the same chunk and the same category bucket.
            long key = FabricMinecraft.chunkKey(FabricMinecraft.getChunkX(entity),
                                                FabricMinecraft.getChunkZ(entity));
            String cat = FabricMinecraft.getMobCategory(entity);
            switch (cat) {
                case "MONSTER"            -> monsterMap.computeIfAbsent(key, k -> new ArrayList<>()).add(entity);
                case "CREATURE"           -> animalMap.computeIfAbsent(key, k -> new ArrayList<>()).add(entity);
                case "AMBIENT"            -> ambientMap.computeIfAbsent(key, k -> new ArrayList<>()).add(entity);
                // The three water categories share one bucket and one cap, so 3 squid plus 3 fish
                // in a chunk count as 6 against the default cap of 5, and one is discarded.
                case "WATER_CREATURE",
                     "WATER_AMBIENT",
                     "UNDERGROUND_WATER_CREATURE"
                                          -> waterMap.computeIfAbsent(key, k -> new ArrayList<>()).add(entity);
                // Mobs in these categories are never collected into any bucket, so they never
                // count toward a cap.
                default                   -> {} // other categories are never limited
            }
        }

        // Each bucket is trimmed on its own; with the defaults, a chunk holding 25 monsters and 8
        // animals loses 5 monsters and no animals.
        monsterMap.values().forEach(l -> trim(l, maxMonster));
        animalMap.values().forEach(l -> trim(l, maxAnimal));
        ambientMap.values().forEach(l -> trim(l, maxAmbient));
        waterMap.values().forEach(l -> trim(l, maxWaterAnimal));
    }

    /**
     * Removes excess entities from a bucket.  Named mobs and riding entities
     * are sorted to the back so they are culled last.
     */
    private static void trim(List<Object> list, int max) {
        // Returning early also avoids the cost of sorting buckets that are within their cap.
        if (list.size() <= max) return;

        // Sort: named/riding entities are more "valuable" — they get a higher
        // score so they appear last when we iterate forward to cull extras.
        list.sort((a, b) -> {
            // Score is 2 for a custom name plus 1 for being a passenger, so 0 sorts first and 3
            // sorts last; List.sort is stable, so entities with equal scores keep their iteration
            // order.
            int sa = (FabricMinecraft.hasCustomName(a) ? 2 : 0) + (FabricMinecraft.isPassenger(a) ? 1 : 0);
            int sb = (FabricMinecraft.hasCustomName(b) ? 2 : 0) + (FabricMinecraft.isPassenger(b) ? 1 : 0);
            return Integer.compare(sa, sb);
        });

        // Example: 23 entries with max 20 gives toRemove 3, so indices 0 to 2 are discarded, and
        // these are the lowest-scored entries.
        int toRemove = list.size() - max;
        for (int i = 0; i < toRemove; i++) {
            FabricMinecraft.discard(list.get(i));
        }
    }
}
