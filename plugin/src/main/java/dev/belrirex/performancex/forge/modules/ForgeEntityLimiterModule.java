/*
 * A repeating global task caps entity counts per chunk in each level not in disabled_worlds, using
 * four groups of mob categories with one limit each, and discards the surplus. With lag_aware on,
 * a sweep does nothing unless the shared monitor reports lagging below lag_tps_threshold. Entities
 * are bucketed by a long key that packs chunk x and z, and inside a chunk over its cap the ones
 * with a custom name or riding something are ordered to be discarded last.
 */
package dev.belrirex.performancex.forge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.ForgeAbstractModule;
import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.ForgeScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Enforces per-chunk entity caps by category.
 *
 * <p>Runs on a global scheduler tick. If {@code lag_aware} is {@code true} it
 * skips execution when the server is healthy — it only bites when it's needed.
 *
 * <p>Entities are grouped by {@code entity.getType().getCategory()}.
 */
public final class ForgeEntityLimiterModule extends ForgeAbstractModule {

    // ---- Settings ----
    private int     maxMonster;
    private int     maxAnimal;
    private int     maxAmbient;
    private int     maxWaterAnimal;
    /**
     * Used as both the initial delay and the period of the sweep task.
     */
    private int     sweepIntervalTicks;
    private List<String> disabledWorlds;
    private boolean lagAware;
    private double  lagTpsThreshold;

    // ---- State ----
    private final ForgePerformanceMonitorModule monitor;
    /**
     * Starts as TaskHandle.NOOP and is reset to it on disable, so the field is never null.
     */
    private TaskHandle sweepTask = TaskHandle.NOOP;

    public ForgeEntityLimiterModule(ForgeScheduler scheduler, ForgeConfig config,
                                    ForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "entity-limiter"; }
    @Override public String displayName() { return "Entity Limiter (Forge)"; }

    @Override
    protected void onEnable() {
        ForgeConfig cfg = config.moduleConfig("entity-limiter");
        maxMonster    = cfg.getInt("max_monsters_per_chunk", 20);
        maxAnimal     = cfg.getInt("max_animals_per_chunk", 10);
        maxAmbient    = cfg.getInt("max_ambient_per_chunk", 15);
        maxWaterAnimal = cfg.getInt("max_water_animals_per_chunk", 5);
        sweepIntervalTicks = cfg.getInt("check_interval_ticks", 100);
        lagAware       = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold = cfg.getDouble("lag_tps_threshold", 15.0);
        disabledWorlds = cfg.getStringList("disabled_worlds");

        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
    }

    // ---- Sweep ----

    private void sweep() {
        // The lag gate comes first; with lag_aware off, every sweep runs regardless of TPS.
        if (lagAware && !monitor.isLagging(lagTpsThreshold)) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (ServerLevel level : server.getAllLevels()) {
            String worldId = level.dimension().location().toString();
            if (disabledWorlds.contains(worldId)) continue;
            sweepLevel(level);
        }
    }

    private void sweepLevel(ServerLevel level) {
        // Maps: chunk-packed-long -> entity list per category
        Map<Long, List<Entity>> monsterMap   = new HashMap<>();
        Map<Long, List<Entity>> animalMap    = new HashMap<>();
        Map<Long, List<Entity>> ambientMap   = new HashMap<>();
        Map<Long, List<Entity>> waterMap     = new HashMap<>();

        // Discards happen only later in trimList, after this loop ends, so nothing is removed
        // while the level's entities are being walked.
        for (Entity e : level.getAllEntities()) {
            // Entities already removed are not counted against any cap.
            if (e.isRemoved()) continue;
            if (e instanceof Player) continue;

            long key = chunkKey(e.chunkPosition().x, e.chunkPosition().z);
            MobCategory cat = e.getType().getCategory();

            // The water group pools three categories under the single maxWaterAnimal cap: with the
            // default 5, three squid plus three fish in one chunk make 6, and one of them is
            // discarded.
            switch (cat) {
                case MONSTER               -> monsterMap.computeIfAbsent(key, k -> new ArrayList<>()).add(e);
                case CREATURE              -> animalMap .computeIfAbsent(key, k -> new ArrayList<>()).add(e);
                case AMBIENT               -> ambientMap.computeIfAbsent(key, k -> new ArrayList<>()).add(e);
                case WATER_CREATURE, WATER_AMBIENT, UNDERGROUND_WATER_CREATURE
                                           -> waterMap  .computeIfAbsent(key, k -> new ArrayList<>()).add(e);
                // Categories not listed here are never counted or discarded.
                default -> { /* other categories are not limited */ }
            }
        }

        monsterMap .values().forEach(l -> trimList(l, maxMonster));
        animalMap  .values().forEach(l -> trimList(l, maxAnimal));
        ambientMap .values().forEach(l -> trimList(l, maxAmbient));
        waterMap   .values().forEach(l -> trimList(l, maxWaterAnimal));
    }

    /** Packs two 32-bit signed chunk coords into one 64-bit long key. */
    private static long chunkKey(int cx, int cz) {
        // Masking each value with 0xFFFFFFFFL stops sign extension: chunkKey(-1, 0) is
        // 0x00000000FFFFFFFF and chunkKey(0, -1) is 0xFFFFFFFF00000000, so negative coordinates
        // still give distinct keys.
        return (cx & 0xFFFFFFFFL) | ((cz & 0xFFFFFFFFL) << 32);
    }

    /**
     * Sorts entities by a simple heuristic — notable entities (named, riding)
     * are kept preferentially — then discards the excess ones.
     */
    private static void trimList(List<Entity> list, int max) {
        // Chunks at or below the cap are left untouched and unsorted.
        if (list.size() <= max) return;

        // Sort so that "important" entities sort to the end; we trim from the beginning.
        list.sort((a, b) -> {
            // Score is 2 for a custom name plus 1 for riding, so 0 to 3; the ascending sort puts
            // score 0 first, and List.sort is stable, so ties keep their collection order.
            int sa = (a.hasCustomName() ? 2 : 0) + (a.isPassenger() ? 1 : 0);
            int sb = (b.hasCustomName() ? 2 : 0) + (b.isPassenger() ? 1 : 0);
            return Integer.compare(sa, sb);
        });

        // Example: 23 monsters with a cap of 20 discards the first 3 after sorting; with only two
        // unscored entities, a riding one becomes the third.
        int toRemove = list.size() - max;
        for (int i = 0; i < toRemove; i++) {
            // Named entities are discarded as well when more than the cap of them share a chunk.
            list.get(i).discard();
        }
    }
}
