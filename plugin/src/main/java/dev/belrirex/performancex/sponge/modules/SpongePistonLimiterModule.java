/*
 * Cancels piston-related block changes once a chunk has seen too many in the current tick.
 * onEnable reads the limits and disabled worlds, registers onBlockChangePre, and starts a one-tick
 * global task that empties pistonCounts. For each qualifying transaction, the listener increments
 * a per-world, per-chunk counter and invalidates the transaction once it is past the limit. The
 * listener and the reset task share the counter map, which is why both levels are concurrent maps.
 * onDisable cancels the reset task before it clears the counts and unregisters the listener.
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
 * Sponge implementation of {@code PistonLimiterModule}.
 *
 * <p>Caps the number of piston block changes per chunk per tick to prevent
 * piston-based lag machines. Uses {@link ChangeBlockEvent.All} in {@link Order#LAST}
 * to catch piston block transactions. Per-tick counters reset via a global one-tick
 * repeating task. Respects the lag-aware threshold to apply stricter limits during TPS drops.
 */
public final class SpongePistonLimiterModule extends SpongeAbstractModule {

    /**
     * Normal per-chunk cap. With the default 16, the 17th piston change in one chunk within a tick
     * is cancelled.
     */
    private int maxPistonPerChunkPerTick;
    private boolean lagAware;
    private double lagTpsThreshold;
    /**
     * Stricter cap, default 6, used instead of maxPistonPerChunkPerTick while lag-aware mode is on
     * and the monitor reports lag for lagTpsThreshold.
     */
    private int lagMaxPistonPerChunkPerTick;
    private List<String> disabledWorlds;

    private final SpongePerformanceMonitorModule monitor;
    /**
     * Keyed by world key, then chunkKey(cx, cz). Entries are cleared every tick, so each count
     * covers only the current tick.
     */
    private final Map<String, Map<Long, AtomicInteger>> pistonCounts = new ConcurrentHashMap<>();
    /**
     * Starts as NOOP so onDisable can cancel it even when no real task was ever scheduled.
     */
    private TaskHandle resetTask = TaskHandle.NOOP;

    public SpongePistonLimiterModule(SpongeScheduler scheduler,
                                     SpongeConfig config,
                                     SpongePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override
    public String id() {
        return "piston-limiter";
    }

    @Override
    public String displayName() {
        return "Piston Limiter (Sponge)";
    }

    @Override
    protected void onEnable() {
        final SpongeConfig cfg = moduleConfig();
        maxPistonPerChunkPerTick = cfg.getInt("max_per_chunk_per_tick", 16);
        lagMaxPistonPerChunkPerTick = cfg.getInt("lag_max_per_chunk_per_tick", 6);
        lagAware = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold = cfg.getDouble("lag_aware.tps_threshold", 15.0);
        disabledWorlds = cfg.getStringList("disabled_worlds");

        registerListeners(this);

        // Reset per-chunk counts every tick
        resetTask = scheduler.repeatGlobal(1, 1, pistonCounts::clear);
    }

    @Override
    protected void onDisable() {
        resetTask.cancel();
        resetTask = TaskHandle.NOOP;
        pistonCounts.clear();
        unregisterListeners(this);
    }

    /**
     * True when the block a transaction produces is any of the four piston types, including the
     * moving and head blocks that a push creates.
     */
    private static boolean isPistonBlock(final BlockType type) {
        return type.isAnyOf(
                BlockTypes.PISTON_HEAD.get(),
                BlockTypes.MOVING_PISTON.get(),
                BlockTypes.PISTON.get(),
                BlockTypes.STICKY_PISTON.get()
        );
    }

    @Listener(order = Order.LAST)
    public void onBlockChangePre(final ChangeBlockEvent.All event) {
        if (!isEnabled()) {
            return;
        }

        // The limit is picked once per event, so every transaction in the event is judged against
        // the same cap.
        final int limit = (lagAware && monitor.isLagging(lagTpsThreshold))
                ? lagMaxPistonPerChunkPerTick
                : maxPistonPerChunkPerTick;

        for (final BlockTransaction tx : event.transactions()) {
            // Skipping transactions that are already invalid keeps changes cancelled by earlier
            // listeners from using up the chunk's budget.
            if (!tx.isValid()) {
                continue;
            }

            final BlockType newType = tx.defaultReplacement().state().type();
            if (!isPistonBlock(newType)) {
                continue;
            }

            // A transaction without a location cannot be mapped to a chunk, so it passes
            // unlimited.
            final Optional<ServerLocation> locOpt = tx.original().location();
            if (locOpt.isEmpty()) {
                continue;
            }

            final ServerLocation loc = locOpt.get();
            if (disabledWorlds.contains(loc.worldKey().asString())) {
                continue;
            }

            // The arithmetic shift rounds toward negative infinity, so block X -1 falls in chunk
            // -1 and block X 35 falls in chunk 2.
            final long key = chunkKey(loc.blockX() >> 4, loc.blockZ() >> 4);
            // The count also rises for cancelled changes, so every later change in that chunk is
            // cancelled until the reset task clears the map on the next tick.
            if (pistonCounts
                    .computeIfAbsent(loc.worldKey().asString(), w -> new ConcurrentHashMap<>())
                    .computeIfAbsent(key, k -> new AtomicInteger())
                    .incrementAndGet() > limit) {
                // Cancel by marking the transaction invalid
                tx.setValid(false);
            }
        }
    }

    /**
     * Packs chunk X into the low 32 bits and chunk Z into the high 32 bits. Masking stops a
     * negative X from sign-extending over Z, so cx -1 with cz 0 gives 0x00000000FFFFFFFF rather
     * than -1.
     */
    private static long chunkKey(final int cx, final int cz) {
        return ((long) cx & 0xFFFFFFFFL) | (((long) cz & 0xFFFFFFFFL) << 32);
    }
}
