/*
 * Counts, per world and per chunk, the block changes in each ChangeBlockEvent.All that turn a
 * block into water or lava, and invalidates each such transaction once its chunk's count passes
 * the cap for that fluid. A global task running every tick empties both count maps, so every cap
 * covers a single tick. When lag awareness is on and the monitor reports lag for the configured
 * TPS threshold, the lower lag caps replace the normal ones. onEnable loads all settings before it
 * registers the listener and starts the reset task.
 */
package dev.belrirex.performancex.sponge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.sponge.SpongeAbstractModule;
import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.SpongeScheduler;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.spongepowered.api.block.BlockType;
import org.spongepowered.api.block.BlockTypes;
import org.spongepowered.api.block.transaction.BlockTransaction;
import org.spongepowered.api.event.Listener;
import org.spongepowered.api.event.Order;
import org.spongepowered.api.event.block.ChangeBlockEvent;
import org.spongepowered.api.world.server.ServerLocation;

/**
 * Per-chunk water/lava spread limiter using ChangeBlockEvent.All.
 * Uses a 1-tick task to reset counters.
 */
public final class SpongeFluidFlowLimiterModule extends SpongeAbstractModule {

    private final SpongePerformanceMonitorModule monitor;
    /** Keyed by world key, then by packed chunk coordinates. Emptied every tick by the reset task. */
    private final Map<String, Map<Long, AtomicInteger>> waterCountsByWorld = new ConcurrentHashMap<>();
    /**
     * Same layout as the water map; water and lava are counted apart, so each fluid has its own
     * budget per chunk.
     */
    private final Map<String, Map<Long, AtomicInteger>> lavaCountsByWorld  = new ConcurrentHashMap<>();

    /**
     * Holds TaskHandle.NOOP whenever no reset task is running, so onDisable always has a handle to
     * cancel.
     */
    private TaskHandle resetTask = TaskHandle.NOOP;

    private boolean limitWater, limitLava, lagAware;
    /**
     * A count above the cap invalidates the transaction: with a cap of 64, the first 64 water
     * changes in a chunk within one tick pass and the 65th onward are cancelled, while a cap of 0
     * cancels every one.
     */
    private int maxWaterPerChunkPerTick, maxLavaPerChunkPerTick;
    private int lagMaxWaterPerChunkPerTick, lagMaxLavaPerChunkPerTick;
    private double lagTpsThreshold;
    private List<String> disabledWorlds;

    public SpongeFluidFlowLimiterModule(SpongeScheduler scheduler, SpongeConfig config,
                                         SpongePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "fluid-flow-limiter"; }
    @Override public String displayName() { return "Fluid Flow Limiter (Sponge)"; }

    @Override
    protected void onEnable() {
        SpongeConfig cfg = moduleConfig();
        limitWater               = cfg.getBoolean("water.enabled", true);
        maxWaterPerChunkPerTick  = cfg.getInt("water.max_per_chunk_per_tick", 64);
        lagMaxWaterPerChunkPerTick = cfg.getInt("water.lag_max_per_chunk_per_tick", 24);

        limitLava                = cfg.getBoolean("lava.enabled", true);
        maxLavaPerChunkPerTick   = cfg.getInt("lava.max_per_chunk_per_tick", 32);
        lagMaxLavaPerChunkPerTick = cfg.getInt("lava.lag_max_per_chunk_per_tick", 12);

        lagAware                 = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold          = cfg.getDouble("lag_aware.tps_threshold", 16.0);
        disabledWorlds           = cfg.getStringList("disabled_worlds");

        registerListeners(this);
        // Reset counters every tick (1 tick interval)
        resetTask = scheduler.repeatGlobal(1L, 1L, () -> {
            waterCountsByWorld.clear();
            lavaCountsByWorld.clear();
        });
    }

    @Override
    protected void onDisable() {
        resetTask.cancel();
        resetTask = TaskHandle.NOOP;
        waterCountsByWorld.clear();
        lavaCountsByWorld.clear();
        unregisterListeners(this);
    }

    @Listener(order = Order.LAST)
    public void onBlockChangePre(ChangeBlockEvent.All event) {
        if (!isEnabled()) return;
        // Read once per event, so every transaction in the event is checked against the same cap.
        boolean lagging = lagAware && monitor.isLagging(lagTpsThreshold);

        for (BlockTransaction tx : event.transactions()) {
            // Transactions already invalidated by other listeners (this one runs at Order.LAST)
            // are skipped and do not use up the chunk's budget.
            if (!tx.isValid()) continue;
            BlockType newType  = tx.defaultReplacement().state().type();
            boolean isWater    = newType.isAnyOf(BlockTypes.WATER.get());
            boolean isLava     = newType.isAnyOf(BlockTypes.LAVA.get());
            // Only changes whose new type is water or lava, and whose fluid is enabled, go on to
            // be counted.
            if ((!isWater && !isLava) || (isWater && !limitWater) || (isLava && !limitLava)) continue;

            Optional<ServerLocation> loc = tx.original().location();
            if (loc.isEmpty()) continue;

            // Check disabled world
            String world = loc.get().worldKey().asString();
            if (disabledWorlds.contains(world)) continue;

            // The arithmetic shift rounds toward negative infinity, so blocks 0..15 fall in chunk
            // 0 and block -1 in chunk -1.
            int cx = loc.get().blockX() >> 4;
            int cz = loc.get().blockZ() >> 4;
            long key = chunkKey(cx, cz);

            if (isWater) {
                int limit = lagging ? lagMaxWaterPerChunkPerTick : maxWaterPerChunkPerTick;
                AtomicInteger count = waterCountsByWorld.computeIfAbsent(world, w -> new ConcurrentHashMap<>())
                        .computeIfAbsent(key, k -> new AtomicInteger());
                // incrementAndGet counts the change even when it is then cancelled, so later
                // changes in the same chunk and tick stay over the cap.
                if (count.incrementAndGet() > limit) {
                    tx.setValid(false);
                }
            } else {
                int limit = lagging ? lagMaxLavaPerChunkPerTick : maxLavaPerChunkPerTick;
                AtomicInteger count = lavaCountsByWorld.computeIfAbsent(world, w -> new ConcurrentHashMap<>())
                        .computeIfAbsent(key, k -> new AtomicInteger());
                if (count.incrementAndGet() > limit) {
                    tx.setValid(false);
                }
            }
        }
    }

    /**
     * Puts cx in the low 32 bits and cz in the high 32; masking with 0xFFFFFFFFL stops a negative
     * cx from sign-extending over cz. Example: cx = -1, cz = 2 gives 0x00000002FFFFFFFF.
     */
    private static long chunkKey(int cx, int cz) {
        return (cx & 0xFFFFFFFFL) | ((cz & 0xFFFFFFFFL) << 32);
    }
}
