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
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Limits redstone / block-neighbour notification storms by cancelling
 * {@link BlockEvent.NeighborNotifyEvent} once a per-chunk per-tick update
 * budget is exhausted.
 *
 * <p>The per-tick budget is reset via a global repeating task at 1-tick delay.
 * When {@code lag_aware} is enabled and the server is running below
 * {@code lag_tps_threshold}, the tighter {@code lag_max_updates_per_chunk_per_tick}
 * limit applies instead.
 *
 * <h3>Config keys (module namespace {@code redstone-limiter})</h3>
 * <pre>
 * max_updates_per_chunk_per_tick      int         64
 * lag_aware                           boolean     true
 * lag_tps_threshold                   double      15.0
 * lag_max_updates_per_chunk_per_tick  int         16
 * disabled_worlds                     string list []
 * </pre>
 *
 */
public final class LegacyForgeRedstoneLimiterModule extends LegacyForgeAbstractModule {

    private int maxUpdatesPerChunkPerTick;
    private boolean lagAware;
    private double lagTpsThreshold;
    private int lagMaxUpdates;
    private List<String> disabledWorlds;

    private final LegacyForgePerformanceMonitorModule monitor;

    /**
     * Dimension id → chunk packed-key → update count for the current tick.
     * Reset each tick by {@link #resetTask}.
     */
    private final Map<String, Map<Long, AtomicInteger>> chunkCounts = new ConcurrentHashMap<>();

    private TaskHandle resetTask = TaskHandle.NOOP;

    public LegacyForgeRedstoneLimiterModule(LegacyForgeScheduler scheduler,
                                            LegacyForgeConfig config,
                                            LegacyForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "redstone-limiter"; }
    @Override public String displayName() { return "Redstone Limiter (Forge Legacy)"; }

    @Override
    protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig("redstone-limiter");
        maxUpdatesPerChunkPerTick = cfg.getInt("max_updates_per_chunk_per_tick", 64);
        lagAware = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold = cfg.getDouble("lag_tps_threshold", 15.0);
        lagMaxUpdates = cfg.getInt("lag_max_updates_per_chunk_per_tick", 16);
        disabledWorlds = cfg.getStringList("disabled_worlds");

        MinecraftForge.EVENT_BUS.register(this);
        // Counts are per tick: every entry is cleared each tick, so each chunk's budget refills at
        // the tick boundary.
        resetTask = scheduler.repeatGlobal(1L, 1L, chunkCounts::clear);
    }

    @Override
    protected void onDisable() {
        resetTask.cancel();
        resetTask = TaskHandle.NOOP;
        chunkCounts.clear();
        MinecraftForge.EVENT_BUS.unregister(this);
    }

    /**
     * Packs cx into the low 32 bits and cz into the high 32. The masks stop a negative cx from
     * sign-extending over cz: cx = -1, cz = 0 gives 0x00000000FFFFFFFF, not -1, which would
     * collide with (-1, -1).
     */
    private static long chunkKey(int cx, int cz) {
        return ((long) cx & 0xFFFFFFFFL) | (((long) cz & 0xFFFFFFFFL) << 32);
    }

    @SubscribeEvent
    public void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        if (!isEnabled()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        String dim = getDimensionId(level);
        if (disabledWorlds.contains(dim)) return;

        BlockPos pos = event.getPos();
        // Arithmetic shift is floor division by 16, so block x = -1 falls in chunk -1.
        long key = chunkKey(getPosX(pos) >> 4, getPosZ(pos) >> 4);

        // The limit is chosen per event, so a change in lag state takes effect mid-tick.
        int limit = lagAware && monitor.isLagging(lagTpsThreshold)
                ? lagMaxUpdates : maxUpdatesPerChunkPerTick;

        AtomicInteger counter = chunkCounts
                .computeIfAbsent(dim, d -> new ConcurrentHashMap<>())
                .computeIfAbsent(key, k -> new AtomicInteger());
        // The counter keeps counting past the limit; with 64, the first 64 notifications in a
        // chunk this tick pass and the 65th onward are cancelled.
        if (counter.incrementAndGet() > limit) {
            event.setCanceled(true);
        }
    }
}
