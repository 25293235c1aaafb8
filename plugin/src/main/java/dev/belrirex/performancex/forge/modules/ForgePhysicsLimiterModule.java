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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Limits block physics neighbor-notify events per chunk per tick on NeoForge.
 *
 * <p>Hooks {@link BlockEvent.NeighborNotifyEvent} and cancels updates when a 1-tick
 * per-chunk counter exceeds the configured maximum. Supports TPS-aware lower limits
 * and an optional hard-cancel mode while lag is active.
 */
public final class ForgePhysicsLimiterModule extends ForgeAbstractModule {

    private int maxPerChunkPerTick;
    private boolean lagAware;
    private double lagTpsThreshold;

    private int lagMaxPerChunk;
    private boolean trackAll;
    private boolean disableDuringLag;
    private List<String> disabledWorlds;

    private final ForgePerformanceMonitorModule monitor;
    private final Map<String, Map<Long, AtomicInteger>> chunkCounts = new ConcurrentHashMap<>();
    private TaskHandle resetTask = TaskHandle.NOOP;
    private PhysicsHandler handler;

    /**
     * Creates a physics limiter that reads TPS from the shared monitor for lag-aware rules.
     *
     * @param scheduler Forge scheduler for the per-tick counter reset task
     * @param config    Forge config tree
     * @param monitor   performance monitor providing {@code tps1m()}
     */
    public ForgePhysicsLimiterModule(ForgeScheduler scheduler,
                                     ForgeConfig config,
                                     ForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    /**
     * @return the stable module id {@code "physics-limiter"}
     */
    @Override public String id() {
        return "physics-limiter";
    }

    /**
     * @return the human-readable module name
     */
    @Override public String displayName() {
        return "Physics Limiter (Forge)";
    }

    /**
     * Registers {@link BlockEvent.NeighborNotifyEvent} and starts the 1-tick counter reset.
     */
    @Override
    protected void onEnable() {
        ForgeConfig cfg = config.moduleConfig("physics-limiter");
        maxPerChunkPerTick = cfg.getInt("max_updates_per_chunk_per_tick", 50);
        lagAware = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold = cfg.getDouble("lag_tps_threshold", 15.0);
        lagMaxPerChunk = cfg.getInt("lag_max_updates_per_chunk_per_tick", 10);
        trackAll = cfg.getBoolean("track_all_materials", false);
        disableDuringLag = cfg.getBoolean("disable_during_lag", false);
        disabledWorlds = cfg.getStringList("disabled_worlds");

        handler = new PhysicsHandler();
        NeoForge.EVENT_BUS.register(handler);
        // Counters are cleared every tick, which makes each limit a per-chunk budget for one tick.
        resetTask = scheduler.repeatGlobal(1L, 1L, chunkCounts::clear);
    }

    /**
     * Cancels the reset task, clears counters, and unregisters the physics event handler.
     */
    @Override
    protected void onDisable() {
        resetTask.cancel();
        resetTask = TaskHandle.NOOP;
        chunkCounts.clear();
        if (handler != null) {
            NeoForge.EVENT_BUS.unregister(handler);
            handler = null;
        }
    }

    private static long chunkKey(int cx, int cz) {
        // Pack two signed 32-bit coordinates into one long for fast map lookup.
        return ((long) cx & 0xFFFFFFFFL) | (((long) cz & 0xFFFFFFFFL) << 32);
    }

    private final class PhysicsHandler {

        /**
         * LOWEST priority lets other listeners see or cancel the event before it is counted.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
            if (!isEnabled()) return;

            if (!(event.getLevel() instanceof ServerLevel level)) return;
            String worldKey = level.dimension().location().toString();
            // Updates in disabled worlds are neither limited nor counted.
            if (disabledWorlds.contains(worldKey)) return;

            // Only falling, liquid and redstone-wire blocks count unless track_all_materials is
            // on. Other blocks never use up the budget.
            Block block = level.getBlockState(event.getPos()).getBlock();
            boolean relevant = trackAll
                || block instanceof FallingBlock
                || block instanceof LiquidBlock
                || block instanceof RedStoneWireBlock;
            if (!relevant) return;

            // Hard cancel needs both disable_during_lag and lag_aware. It drops every relevant
            // update without touching the counters.
            if (disableDuringLag && lagAware && monitor.isLagging(lagTpsThreshold)) {
                event.setCanceled(true);
                return;
            }

            BlockPos pos = event.getPos();
            // >> 4 is an arithmetic shift, so it floors toward negative infinity. For example, x =
            // -1 maps to chunk -1, not chunk 0.
            long key = chunkKey(pos.getX() >> 4, pos.getZ() >> 4);
            int limit = (lagAware && monitor.isLagging(lagTpsThreshold))
                ? lagMaxPerChunk
                : maxPerChunkPerTick;

            // With a limit of 50, the 51st relevant update in a chunk within one tick is
            // cancelled, as is every later one. A limit of 0 cancels all of them.
            if (chunkCounts.computeIfAbsent(worldKey, w -> new ConcurrentHashMap<>())
                    .computeIfAbsent(key, k -> new AtomicInteger())
                    .incrementAndGet() > limit) {
                event.setCanceled(true);
            }
        }
    }
}
