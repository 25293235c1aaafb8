/*
 * Caps mob spawns per dimension and per chunk using mob counts cached by a periodic sweep rather
 * than counted live. onEnable reads the config, registers the spawn handler on the Forge event bus
 * and schedules runSweep. runSweep tallies Mob entities per dimension and per packed chunk key,
 * replaces the shared maps and updates the lag multiplier. onFinalizeSpawn only reads those maps
 * and the multiplier to decide cancellation, so spawns between sweeps are not added to the counts.
 * onDisable cancels the sweep and resets all cached state.
 */
package dev.belrirex.performancex.forge.legacy.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.legacy.LegacyForgeAbstractModule;
import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.LegacyForgeScheduler;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Enforces per-world and per-chunk mob spawn caps.
 *
 * <p>A repeating sweep counts live Mob entities every
 * {@code sweep_interval_ticks} and caches the counts.
 * {@link MobSpawnEvent.FinalizeSpawn} is cancelled when the cached count has
 * reached the configured caps. Lag-aware mode tightens both caps by
 * {@code cap_multiplier} when TPS drops below {@code tps_threshold}.
 *
 * <h3>Config keys (module namespace {@code spawn-limiter})</h3>
 * <pre>
 * max_per_chunk                  int         20
 * max_per_world                  int         500
 * lag_aware.enabled              boolean     true
 * lag_aware.tps_threshold        double      16.0
 * lag_aware.cap_multiplier       double      0.5
 * sweep_interval_ticks           int         100
 * disabled_worlds                string list []
 * </pre>
 *
 */
public final class LegacyForgeSpawnLimiterModule extends LegacyForgeAbstractModule {

    private int maxPerChunk;
    private int maxPerWorld;
    private boolean lagAware;
    private double lagTpsThreshold;
    private double lagCapMultiplier;
    private long sweepIntervalTicks;
    private List<String> disabledWorlds;

    private final LegacyForgePerformanceMonitorModule monitor;

    /**
     * Dimension id to mob count from the last sweep; a missing entry means no mobs were counted
     * there.
     */
    private final ConcurrentHashMap<String, AtomicInteger> worldCounts = new ConcurrentHashMap<>();
    /**
     * Dimension id to packed chunk key to mob count from the last sweep, keyed by the same
     * chunkKey used in the handler.
     */
    private final ConcurrentHashMap<String, ConcurrentHashMap<Long, AtomicInteger>> chunkCounts
            = new ConcurrentHashMap<>();

    /**
     * Either 1.0 or lagCapMultiplier; written only by runSweep and read once per spawn event.
     */
    private volatile double activeMultiplier = 1.0;
    private TaskHandle sweepTask = TaskHandle.NOOP;

    public LegacyForgeSpawnLimiterModule(LegacyForgeScheduler scheduler,
                                         LegacyForgeConfig config,
                                         LegacyForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "spawn-limiter"; }
    @Override public String displayName() { return "Spawn Limiter (Forge Legacy)"; }

    @Override
    protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig("spawn-limiter");
        maxPerChunk = cfg.getInt("max_per_chunk", 20);
        maxPerWorld = cfg.getInt("max_per_world", 500);
        lagAware = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold = cfg.getDouble("lag_aware.tps_threshold", 16.0);
        lagCapMultiplier = cfg.getDouble("lag_aware.cap_multiplier", 0.5);
        // Used as both initial delay and period, so until the first sweep the maps are empty and
        // no spawn is cancelled.
        sweepIntervalTicks = cfg.getInt("sweep_interval_ticks", 100);
        disabledWorlds = cfg.getStringList("disabled_worlds");

        MinecraftForge.EVENT_BUS.register(this);
        sweepTask = scheduler.repeatGlobal(sweepIntervalTicks,
                sweepIntervalTicks, this::runSweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
        worldCounts.clear();
        chunkCounts.clear();
        // Restores uncapped limits so a later enable does not inherit a stale lag multiplier
        // before its first sweep.
        activeMultiplier = 1.0;
        MinecraftForge.EVENT_BUS.unregister(this);
    }

    @SubscribeEvent
    public void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (!isEnabled()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        String worldId = getDimensionId(level);
        if (disabledWorlds.contains(worldId)) return;

        // Read once so the world and chunk caps use the same multiplier even if a sweep writes it
        // during this event.
        double multiplier = activeMultiplier;

        // A cap of zero or less turns this check off.
        if (maxPerWorld > 0) {
            // With 500 and multiplier 0.5 the cap is 250; with a cap of 1 and 0.5 the product
            // truncates to 0, so Math.max keeps at least one mob allowed.
            int cap = Math.max(1, (int) (maxPerWorld * multiplier));
            AtomicInteger wc = worldCounts.get(worldId);
            // No entry means the last sweep saw no mobs in this world, so the spawn passes.
            if (wc != null && wc.get() >= cap) {
                event.setSpawnCancelled(true);
                // Returning here skips the chunk check, since the spawn is already cancelled.
                return;
            }
        }

        if (maxPerChunk > 0) {
            int cap = Math.max(1, (int) (maxPerChunk * multiplier));
            Mob mob = event.getEntity();
            // Same conversion as the sweep so keys match; for example x = 37.9 gives 37 >> 4 =
            // chunk 2.
            int cx = (int) getEntityX(mob) >> 4;
            int cz = (int) getEntityZ(mob) >> 4;
            long key = chunkKey(cx, cz);
            ConcurrentHashMap<Long, AtomicInteger> worldChunks = chunkCounts.get(worldId);
            if (worldChunks != null) {
                AtomicInteger cc = worldChunks.get(key);
                if (cc != null && cc.get() >= cap) {
                    event.setSpawnCancelled(true);
                }
            }
        }
    }

    private void runSweep() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Without a running server the sweep does nothing and the previous counts stay in place.
        if (server == null) return;

        ConcurrentHashMap<String, AtomicInteger> newWorldCounts = new ConcurrentHashMap<>();
        ConcurrentHashMap<String, ConcurrentHashMap<Long, AtomicInteger>> newChunkCounts
                = new ConcurrentHashMap<>();

        for (ServerLevel level : getAllLevels(server)) {
            String worldId = getDimensionId(level);
            if (disabledWorlds.contains(worldId)) continue;

            AtomicInteger worldTotal = new AtomicInteger(0);
            ConcurrentHashMap<Long, AtomicInteger> levelChunkCounts = new ConcurrentHashMap<>();

            for (Entity entity : getLevelEntities(level)) {
                if (!(entity instanceof Mob)) continue;
                worldTotal.incrementAndGet();
                int cx = (int) getEntityX(entity) >> 4;
                int cz = (int) getEntityZ(entity) >> 4;
                long key = chunkKey(cx, cz);
                levelChunkCounts.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();
            }

            // Only worlds with at least one mob are stored, matching the handler's rule that
            // absence means zero.
            if (worldTotal.get() > 0) {
                newWorldCounts.put(worldId, worldTotal);
                newChunkCounts.put(worldId, levelChunkCounts);
            }
        }

        // The maps are replaced wholesale, so chunks and worlds that emptied since the last sweep
        // drop out.
        worldCounts.clear();
        worldCounts.putAll(newWorldCounts);
        chunkCounts.clear();
        chunkCounts.putAll(newChunkCounts);

        // When lag awareness is off the multiplier is left at 1.0.
        if (lagAware) {
            activeMultiplier = monitor.isLagging(lagTpsThreshold) ? lagCapMultiplier : 1.0;
        }
    }

    /**
     * Packs cx into the low 32 bits and cz into the high 32; masking stops a negative cx from
     * sign-extending over cz, so cx = -1, cz = 2 gives 0x00000002FFFFFFFF.
     */
    private static long chunkKey(int cx, int cz) {
        return ((long) cx & 0xFFFFFFFFL) | (((long) cz & 0xFFFFFFFFL) << 32);
    }
}
