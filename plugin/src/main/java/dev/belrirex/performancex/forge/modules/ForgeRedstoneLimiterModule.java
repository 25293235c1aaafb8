/*
 * Caps how many neighbour-notify updates each chunk may trigger per tick, and cancels the
 * NeighborNotifyEvent once a chunk's counter passes the limit. RedstoneHandler bumps a counter
 * looked up by dimension id and packed chunk coordinates in chunkCounts. A task scheduled every
 * tick clears the whole map, so each tick starts from zero. While monitor.isLagging reports lag
 * for the configured TPS threshold, the lower lagMaxUpdates limit replaces the normal one.
 */
package dev.belrirex.performancex.forge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.ForgeAbstractModule;
import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.ForgeScheduler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class ForgeRedstoneLimiterModule extends ForgeAbstractModule {

    private int maxUpdatesPerChunkPerTick;
    private boolean lagAware;
    private double lagTpsThreshold;
    private int lagMaxUpdates;
    private List<String> disabledWorlds;

    private final ForgePerformanceMonitorModule monitor;
    /**
     * The outer key is the dimension id and the inner key is the value from chunkKey. Inner maps
     * are created on the first update in a world and dropped by every clear.
     */
    private final Map<String, Map<Long, AtomicInteger>> chunkCounts = new ConcurrentHashMap<>();
    private TaskHandle resetTask = TaskHandle.NOOP;

    private RedstoneHandler handler;

    public ForgeRedstoneLimiterModule(ForgeScheduler scheduler, ForgeConfig config,
                                      ForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "redstone-limiter"; }
    @Override public String displayName() { return "Redstone Limiter (Forge)"; }

    @Override
    protected void onEnable() {
        var cfg = config.moduleConfig(id());
        maxUpdatesPerChunkPerTick = cfg.getInt("max_updates_per_chunk_per_tick", 64);
        lagAware = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold = cfg.getDouble("lag_tps_threshold", 15.0);
        lagMaxUpdates = cfg.getInt("lag_max_updates_per_chunk_per_tick", 16);
        disabledWorlds = cfg.getStringList("disabled_worlds");

        handler = new RedstoneHandler();
        NeoForge.EVENT_BUS.register(handler);

        // Counters are per tick, so they are reset every tick.
        resetTask = scheduler.repeatGlobal(1L, 1L, chunkCounts::clear);
    }

    @Override
    protected void onDisable() {
        resetTask.cancel();
        resetTask = TaskHandle.NOOP;
        // Clearing here as well stops counts from the last enabled tick from carrying into the
        // next enable.
        chunkCounts.clear();
        if (handler != null) {
            NeoForge.EVENT_BUS.unregister(handler);
            handler = null;
        }
    }

    // Packs chunk X into the low 32 bits and chunk Z into the high 32 bits.
    private static long chunkKey(int cx, int cz) {
        // Masking stops sign extension: cx = -1 fills only the low 32 bits instead of overwriting
        // cz. Keys carry no world, so counters are kept in a separate map for each world.
        return (cx & 0xFFFFFFFFL) | ((cz & 0xFFFFFFFFL) << 32);
    }

    private final class RedstoneHandler {
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
            if (!isEnabled()) return;
            if (!(event.getLevel() instanceof ServerLevel)) return;

            ServerLevel level = (ServerLevel) event.getLevel();
            String worldName = level.dimension().location().toString();
            if (disabledWorlds.contains(worldName)) return;

            BlockPos pos = event.getPos();
            // An arithmetic right shift by 4 gives the chunk coordinate, with negatives rounding
            // down: x = 17 is chunk 1, x = -1 is chunk -1 and x = -17 is chunk -2.
            long key = chunkKey(pos.getX() >> 4, pos.getZ() >> 4);

            // With the defaults the limit is 64 updates per chunk per tick, or 16 while lagging.
            int limit = lagAware && monitor.isLagging(lagTpsThreshold)
                    ? lagMaxUpdates : maxUpdatesPerChunkPerTick;

            AtomicInteger counter = chunkCounts
                    .computeIfAbsent(worldName, w -> new ConcurrentHashMap<>())
                    .computeIfAbsent(key, k -> new AtomicInteger());
            // Attempts are counted even when cancelled. With a limit of 64, the 65th and later
            // notifies in that chunk are cancelled for the rest of the tick, until the reset task
            // clears the map.
            if (counter.incrementAndGet() > limit) {
                event.setCanceled(true);
            }
        }
    }
}
