/*
 * Caps mob counts per chunk by periodically discarding the excess entities in every world not
 * listed as disabled. A repeating global task calls sweep. In lag-aware mode sweep returns at once
 * unless the shared monitor reports TPS below the threshold. sweepLevel buckets each non-player
 * entity by mob category group and packed chunk key, then trimList sorts each bucket so that named
 * mobs and passengers come last and discards from the front. Settings are read once in onEnable,
 * so config changes take effect only on the next enable.
 */
package dev.belrirex.performancex.forge.legacy.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.legacy.LegacyForgeAbstractModule;
import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.LegacyForgeScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Entity limiter for the legacy Forge platform.
 *
 * <p>Enforces per-chunk caps on mob population by {@link MobCategory} every sweep interval.
 */
public final class LegacyForgeEntityLimiterModule extends LegacyForgeAbstractModule {

    /**
     * Per-chunk caps, one per category group. A bucket is trimmed only when its size exceeds its
     * cap, so a cap of 20 keeps at most 20 entities.
     */
    private int maxMonster;
    private int maxAnimal;
    private int maxAmbient;
    private int maxWaterAnimal;
    /**
     * Used as both the initial delay and the period, so the first sweep runs one full interval
     * after enabling.
     */
    private int sweepIntervalTicks;
    private List<String> disabledWorlds;
    private boolean lagAware;
    private double lagTpsThreshold;

    private final LegacyForgePerformanceMonitorModule monitor;
    /**
     * Holds NOOP while no sweep is scheduled, so onDisable can always call cancel.
     */
    private TaskHandle sweepTask = TaskHandle.NOOP;

    public LegacyForgeEntityLimiterModule(LegacyForgeScheduler scheduler, LegacyForgeConfig config,
            LegacyForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "entity-limiter"; }
    @Override public String displayName() { return "Entity Limiter (Forge Legacy)"; }

    @Override
    protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig("entity-limiter");
        maxMonster    = cfg.getInt("max_monsters_per_chunk", 20);
        maxAnimal     = cfg.getInt("max_animals_per_chunk", 10);
        maxAmbient    = cfg.getInt("max_ambient_per_chunk", 15);
        maxWaterAnimal = cfg.getInt("max_water_animals_per_chunk", 5);
        sweepIntervalTicks = cfg.getInt("check_interval_ticks", 100);
        lagAware      = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold = cfg.getDouble("lag_tps_threshold", 15.0);
        disabledWorlds = cfg.getStringList("disabled_worlds");
        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        // Resetting to NOOP keeps a second disable from cancelling the old handle again.
        sweepTask = TaskHandle.NOOP;
    }

    private void sweep() {
        // In lag-aware mode, only sweep while the server is lagging
        if (lagAware && !monitor.isLagging(lagTpsThreshold)) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // When there is no current server the sweep does nothing, and the task simply tries again
        // next interval.
        if (server == null) return;

        for (ServerLevel level : getAllLevels(server)) {
            // Worlds are matched by their dimension id string, so disabled_worlds entries must use
            // that same form.
            if (disabledWorlds.contains(getDimensionId(level))) continue;
            sweepLevel(level);
        }
    }

    /**
     * Groups mobs per category per chunk and discards the excess entities.
     */
    private void sweepLevel(ServerLevel level) {
        // Each map is rebuilt on every sweep, keyed by packed chunk key, so no entity references
        // survive between sweeps.
        Map<Long, List<Entity>> monsterMap    = new HashMap<>();
        Map<Long, List<Entity>> animalMap     = new HashMap<>();
        Map<Long, List<Entity>> ambientMap    = new HashMap<>();
        Map<Long, List<Entity>> waterMap      = new HashMap<>();

        for (Entity e : getLevelEntities(level)) {
            // Removed entities and players never count toward any cap and are never discarded.
            if (isEntityRemoved(e) || e instanceof Player) continue;
            long key = chunkKey(entityChunkX(e), entityChunkZ(e));
            MobCategory cat = entityGetCategory(e);
            switch (cat) {
                case MONSTER            -> monsterMap.computeIfAbsent(key, k -> new ArrayList<>()).add(e);
                // CREATURE mobs are counted against the animal cap.
                case CREATURE           -> animalMap.computeIfAbsent(key, k -> new ArrayList<>()).add(e);
                case AMBIENT            -> ambientMap.computeIfAbsent(key, k -> new ArrayList<>()).add(e);
                // These three water categories share one bucket per chunk and the single water
                // cap.
                case WATER_CREATURE, WATER_AMBIENT, UNDERGROUND_WATER_CREATURE ->
                    waterMap.computeIfAbsent(key, k -> new ArrayList<>()).add(e);
                default -> { /* misc — not limited */ }
            }
        }

        // Each chunk's bucket is trimmed independently against its category's cap.
        monsterMap.values().forEach(l  -> trimList(l, maxMonster));
        animalMap.values().forEach(l   -> trimList(l, maxAnimal));
        ambientMap.values().forEach(l  -> trimList(l, maxAmbient));
        waterMap.values().forEach(l    -> trimList(l, maxWaterAnimal));
    }

    private static long chunkKey(int cx, int cz) {
        // Packs cx into the low 32 bits and cz into the high 32 bits, so negative coordinates stay
        // distinct: for cx = -1 and cz = 2 the key is 0x00000002FFFFFFFF.
        return (long) cx & 0xFFFFFFFFL | ((long) cz & 0xFFFFFFFFL) << 32;
    }

    /** Trims {@code list} down to {@code max}, discarding excess entities. */
    private static void trimList(List<Entity> list, int max) {
        if (list.size() <= max) return;
        // Sort so named mobs and passengers are last (retained)
        list.sort((a, b) -> {
            // A custom name scores 2 and being a passenger scores 1. A named passenger scores 3,
            // and sorting ascending puts the lowest scores first. List.sort is stable, so ties
            // keep their iteration order.
            int sa = (entityHasCustomName(a) ? 2 : 0) + (entityIsPassenger(a) ? 1 : 0);
            int sb = (entityHasCustomName(b) ? 2 : 0) + (entityIsPassenger(b) ? 1 : 0);
            return Integer.compare(sa, sb);
        });
        // Remove first (lower score = safer to remove)
        for (int i = 0; i < list.size() - max; i++) {
            discardEntity(list.get(i));
        }
    }
}
