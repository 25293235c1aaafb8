/*
 * Cancels neighbor-update notifications for falling blocks, liquids and redstone wire, or for
 * every block when track_all_materials is set, once a chunk has had more of them than a limit
 * within the period of a repeating reset task. onEnable reads the settings and starts that task,
 * which empties the per-world, per-chunk counters. onNeighborNotify increments a counter for each
 * relevant notification and compares it with a limit. The limit drops to a lower value while the
 * shared monitor reports TPS under the threshold.
 */
package dev.belrirex.performancex.forge.legacy.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.legacy.LegacyForgeAbstractModule;
import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.LegacyForgeScheduler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class LegacyForgePhysicsLimiterModule extends LegacyForgeAbstractModule {

    private int maxPerChunkPerTick;
    private boolean lagAware;
    private double lagTpsThreshold;
    private int lagMaxPerChunk;
    private boolean trackAll;
    private boolean disableDuringLag;
    private List<String> disabledWorlds;

    private final LegacyForgePerformanceMonitorModule monitor;
    /**
     * Maps dimension id, then packed chunk key, to the number of relevant notifications seen since
     * the last reset.
     */
    private final Map<String, Map<Long, AtomicInteger>> chunkCounts = new ConcurrentHashMap<>();
    private TaskHandle resetTask = TaskHandle.NOOP;

    public LegacyForgePhysicsLimiterModule(LegacyForgeScheduler scheduler,
                                           LegacyForgeConfig config,
                                           LegacyForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override
    public String id() { return "physics-limiter"; }

    @Override
    public String displayName() { return "Physics Limiter (Forge Legacy)"; }

    @Override
    protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig("physics-limiter");
        maxPerChunkPerTick     = cfg.getInt("max_updates_per_chunk_per_tick", 50);
        lagAware              = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold       = cfg.getDouble("lag_tps_threshold", 15.0);
        lagMaxPerChunk        = cfg.getInt("lag_max_updates_per_chunk_per_tick", 10);
        trackAll              = cfg.getBoolean("track_all_materials", false);
        disableDuringLag      = cfg.getBoolean("disable_during_lag", false);
        disabledWorlds        = cfg.getStringList("disabled_worlds");
        MinecraftForge.EVENT_BUS.register(this);
        // The task repeats with a delay and period of 1, so each limit is a count per that period.
        resetTask = scheduler.repeatGlobal(1L, 1L, chunkCounts::clear);
    }

    @Override
    protected void onDisable() {
        resetTask.cancel();
        resetTask = TaskHandle.NOOP;
        chunkCounts.clear();
        MinecraftForge.EVENT_BUS.unregister(this);
    }

    private static long chunkKey(int cx, int cz) {
        // Packs chunk x into the low 32 bits and chunk z into the high 32 bits; the mask stops a
        // negative x from sign-extending over z, so cx = -1, cz = 2 gives 0x00000002FFFFFFFF.
        return ((long) cx & 0xFFFFFFFFL) | (((long) cz & 0xFFFFFFFFL) << 32);
    }

    @SubscribeEvent
    public void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        if (!isEnabled()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        String worldKey = getDimensionId(level);
        if (disabledWorlds.contains(worldKey)) return;

        Block block = blockStateGetBlock(levelGetBlockState(level, event.getPos()));
        // A block that resolves to null is treated as relevant and counted.
        boolean relevant = trackAll
            || block == null
            || block instanceof FallingBlock
            || block instanceof LiquidBlock
            || block instanceof RedStoneWireBlock;

        if (!relevant) return;

        // With both lag options on, every relevant notification is cancelled while lagging, before
        // any counting happens.
        if (disableDuringLag && lagAware && monitor.isLagging(lagTpsThreshold)) {
            event.setCanceled(true);
            return;
        }

        BlockPos pos = event.getPos();
        // The arithmetic shift rounds down, so x = 17 lands in chunk 1 and x = -1 lands in chunk
        // -1.
        long key = chunkKey(getPosX(pos) >> 4, getPosZ(pos) >> 4);
        int limit = (lagAware && monitor.isLagging(lagTpsThreshold))
            ? lagMaxPerChunk : maxPerChunkPerTick;

        // The counter rises even for cancelled notifications; with the default limit of 50, the
        // 51st notification in a chunk and every later one within the period are cancelled.
        if (chunkCounts.computeIfAbsent(worldKey, w -> new ConcurrentHashMap<>())
                .computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet() > limit) {
            event.setCanceled(true);
        }
    }
}
