/*
 * Caps mob spawns per dimension and per 16x16 chunk column, using counts that a repeating global
 * task rebuilds from scratch every sweep interval. onEnable reads the config, registers a
 * SpawnHandler on the NeoForge bus and schedules the sweep. The handler then cancels a finalizing
 * spawn once the stored world or chunk count has reached its cap scaled by activeMultiplier.
 * Counts are snapshots, so spawns between sweeps do not raise them, and caps are checked against
 * the last sweep's totals. onDisable cancels the task, clears the counts and unregisters the
 * handler.
 */
package dev.belrirex.performancex.forge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.ForgeAbstractModule;
import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.ForgeScheduler;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class ForgeSpawnLimiterModule extends ForgeAbstractModule {

    private int maxPerChunk;
    private int maxPerWorld;
    private boolean lagAware;
    private double lagTpsThreshold;
    private double lagCapMultiplier;
    private int sweepIntervalTicks;
    private List<String> disabledWorlds;

    private final ForgePerformanceMonitorModule monitor;
    /**
     * Mob total per dimension id as of the last sweep; a dimension with no entry reads as 0 in the
     * handler.
     */
    private final ConcurrentHashMap<String, Integer> worldCounts = new ConcurrentHashMap<>();
    /**
     * Per dimension, mob counts keyed by the packed chunk coordinates from chunkKey.
     */
    private final ConcurrentHashMap<String, ConcurrentHashMap<Long, Integer>> chunkCounts = new ConcurrentHashMap<>();
    /**
     * Written by the sweep and read by the handler, hence volatile; it stays 1.0 until the first
     * sweep, so caps start at full size.
     */
    private volatile double activeMultiplier = 1.0;

    private TaskHandle sweepTask = TaskHandle.NOOP;
    private SpawnHandler handler;

    public ForgeSpawnLimiterModule(ForgeScheduler scheduler, ForgeConfig config, ForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "spawn-limiter"; }
    @Override public String displayName() { return "Spawn Limiter (Forge)"; }

    @Override
    protected void onEnable() {
        ForgeConfig cfg = config.moduleConfig(id());
        maxPerChunk        = cfg.getInt("max_per_chunk", 20);
        maxPerWorld        = cfg.getInt("max_per_world", 500);
        lagAware           = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold    = cfg.getDouble("lag_aware.tps_threshold", 16.0);
        lagCapMultiplier   = cfg.getDouble("lag_aware.cap_multiplier", 0.5);
        sweepIntervalTicks = cfg.getInt("sweep_interval_ticks", 100);
        disabledWorlds     = cfg.getStringList("disabled_worlds");

        handler = new SpawnHandler();
        NeoForge.EVENT_BUS.register(handler);

        // The first run comes one interval after enabling, so until then both maps are empty and
        // every count reads as 0.
        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, () -> {
            // Example with defaults: when the monitor reports lag against 16 TPS, the multiplier
            // 0.5 gives caps of 250 per world and 10 per chunk.
            activeMultiplier = (lagAware && monitor.isLagging(lagTpsThreshold))
                    ? lagCapMultiplier : 1.0;
            // The maps are cleared before the server check, so with no server they stay empty and
            // nothing is capped by count.
            worldCounts.clear();
            chunkCounts.clear();

            if (ServerLifecycleHooks.getCurrentServer() == null) return;
            for (ServerLevel level : ServerLifecycleHooks.getCurrentServer().getAllLevels()) {
                String worldId = level.dimension().location().toString();
                int worldTotal = 0;
                for (Entity entity : level.getAllEntities()) {
                    if (!(entity instanceof Mob)) continue;
                    worldTotal++;
                    // Shifting right by 4 floors the division by 16, so x = -1 maps to chunk -1,
                    // not 0, matching the handler's key.
                    int cx = entity.blockPosition().getX() >> 4;
                    int cz = entity.blockPosition().getZ() >> 4;
                    long key = chunkKey(cx, cz);
                    chunkCounts.computeIfAbsent(worldId, k -> new ConcurrentHashMap<>())
                            .merge(key, 1, Integer::sum);
                }
                worldCounts.put(worldId, worldTotal);
            }
        });
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
        worldCounts.clear();
        chunkCounts.clear();
        if (handler != null) {
            NeoForge.EVENT_BUS.unregister(handler);
            handler = null;
        }
    }

    private static long chunkKey(int cx, int cz) {
        // Puts cx in the low 32 bits and cz in the high 32 bits; masking with 0xFFFFFFFFL keeps a
        // negative cx from sign-extending into cz's half, e.g. cx = -1, cz = 2 gives
        // 0x00000002FFFFFFFF.
        return ((long) cx & 0xFFFFFFFFL) | (((long) cz & 0xFFFFFFFFL) << 32);
    }

    private final class SpawnHandler {
        @SubscribeEvent(priority = EventPriority.HIGH)
        public void onFinalizeSpawn(FinalizeSpawnEvent event) {
            if (!isEnabled()) return;
            if (!(event.getLevel() instanceof ServerLevel level)) return;

            String worldId = level.dimension().location().toString();
            if (disabledWorlds.contains(worldId)) return;

            int cx = event.getEntity().blockPosition().getX() >> 4;
            int cz = event.getEntity().blockPosition().getZ() >> 4;
            long chunkKey = chunkKey(cx, cz);

            double multiplier = activeMultiplier;
            // The (int) cast truncates, so 500 × 0.5 gives 250; a product below 1 becomes 0, and
            // since counts are never negative every spawn in that world is then cancelled.
            if (worldCounts.getOrDefault(worldId, 0) >= (int)(maxPerWorld * multiplier)) {
                event.setSpawnCancelled(true);
                return;
            }
            // Null when the world had no mobs at the last sweep or no sweep has run yet, which
            // counts as 0.
            ConcurrentHashMap<Long, Integer> levelChunks = chunkCounts.get(worldId);
            int chunkCount = levelChunks == null ? 0 : levelChunks.getOrDefault(chunkKey, 0);
            if (chunkCount >= (int)(maxPerChunk * multiplier)) {
                event.setSpawnCancelled(true);
            }
        }
    }
}
