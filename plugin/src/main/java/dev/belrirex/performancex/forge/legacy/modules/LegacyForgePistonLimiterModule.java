/*
 * Caps piston extensions and retractions per chunk by cancelling PistonEvent.Pre once a chunk
 * passes the limit for that move type within the period of a repeating reset task. Extensions and
 * retractions are counted in separate maps, each keyed by dimension id and then by packed chunk
 * position. The task started in onEnable empties both maps together. While lag awareness is on and
 * the shared monitor reports TPS under the threshold, the lower lag limits replace the normal
 * ones.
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
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.PistonEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class LegacyForgePistonLimiterModule extends LegacyForgeAbstractModule {

    private int maxExtendPerChunkPerTick;
    private int maxRetractPerChunkPerTick;
    private boolean lagAware;
    private double lagTpsThreshold;
    private int lagMaxExtendPerChunkPerTick;
    private int lagMaxRetractPerChunkPerTick;
    private List<String> disabledWorlds;

    private final LegacyForgePerformanceMonitorModule monitor;
    /** Keyed by dimension id, then chunk key. */
    private final Map<String, Map<Long, AtomicInteger>> extendCounts  = new ConcurrentHashMap<>();
    /**
     * Uses the same layout as extendCounts, so a chunk's retractions never use up its extension
     * allowance.
     */
    private final Map<String, Map<Long, AtomicInteger>> retractCounts = new ConcurrentHashMap<>();
    private TaskHandle resetTask = TaskHandle.NOOP;

    public LegacyForgePistonLimiterModule(LegacyForgeScheduler scheduler,
                                          LegacyForgeConfig config,
                                          LegacyForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override
    public String id() { return "piston-limiter"; }

    @Override
    public String displayName() { return "Piston Limiter (Forge Legacy)"; }

    @Override
    protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig("piston-limiter");
        maxExtendPerChunkPerTick    = cfg.getInt("extend.max_per_chunk_per_tick", 16);
        lagMaxExtendPerChunkPerTick = cfg.getInt("extend.lag_max_per_chunk_per_tick", 6);
        maxRetractPerChunkPerTick   = cfg.getInt("retract.max_per_chunk_per_tick", 16);
        lagMaxRetractPerChunkPerTick = cfg.getInt("retract.lag_max_per_chunk_per_tick", 6);
        lagAware             = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold      = cfg.getDouble("lag_aware.tps_threshold", 15.0);
        disabledWorlds       = cfg.getStringList("disabled_worlds");
        MinecraftForge.EVENT_BUS.register(this);
        // One task with a delay and period of 1 clears both maps, so the two counts always cover
        // the same window.
        resetTask = scheduler.repeatGlobal(1L, 1L, () -> { extendCounts.clear(); retractCounts.clear(); });
    }

    @Override
    protected void onDisable() {
        resetTask.cancel();
        resetTask = TaskHandle.NOOP;
        extendCounts.clear();
        retractCounts.clear();
        MinecraftForge.EVENT_BUS.unregister(this);
    }

    private static long chunkKey(int cx, int cz) {
        // Chunk x goes in the low 32 bits and chunk z in the high 32 bits, masked so that a
        // negative x does not overwrite z.
        return ((long) cx & 0xFFFFFFFFL) | (((long) cz & 0xFFFFFFFFL) << 32);
    }

    @SubscribeEvent
    public void onPiston(PistonEvent.Pre event) {
        if (!isEnabled()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        String dim = getDimensionId(level);
        if (disabledWorlds.contains(dim)) return;

        BlockPos pos = event.getPos();
        long key = chunkKey(getPosX(pos) >> 4, getPosZ(pos) >> 4);
        // Any move type other than EXTEND is counted and limited as a retraction.
        boolean isExtend = event.getPistonMoveType() == PistonEvent.PistonMoveType.EXTEND;
        Map<Long, AtomicInteger> counts = (isExtend ? extendCounts : retractCounts)
                .computeIfAbsent(dim, d -> new ConcurrentHashMap<>());
        int limit;
        // The monitor is asked on every event, so the limit can change from one piston move to the
        // next within the same period.
        if (isExtend) {
            limit = (lagAware && monitor.isLagging(lagTpsThreshold))
                ? lagMaxExtendPerChunkPerTick : maxExtendPerChunkPerTick;
        } else {
            limit = (lagAware && monitor.isLagging(lagTpsThreshold))
                ? lagMaxRetractPerChunkPerTick : maxRetractPerChunkPerTick;
        }

        // With the default extend limit of 16 (6 while lagging), the 17th extension in a chunk
        // within the period and each later one are cancelled; cancelled moves still raise the
        // count.
        if (counts.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet() > limit) {
            event.setCanceled(true);
        }
    }
}
