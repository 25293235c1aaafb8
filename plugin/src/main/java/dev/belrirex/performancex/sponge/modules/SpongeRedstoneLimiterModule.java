/*
 * Cancels block changes that create or remove redstone components once a chunk has seen too many
 * in the current tick. onEnable reads the normal and lag limits and the disabled worlds, registers
 * onBlockChangePre, and starts a one-tick global task that empties worldChunkCounts. The listener
 * counts each qualifying transaction per world and chunk and invalidates those past the limit. The
 * listener and the reset task share the map. onDisable cancels the task first, then clears the
 * counts and unregisters the listener.
 */
package dev.belrirex.performancex.sponge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.sponge.SpongeAbstractModule;
import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.SpongeScheduler;

import java.util.List;
import java.util.Map;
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
 * Sponge implementation of {@code RedstoneLimiterModule}.
 *
 * <p>Throttles redstone block update events per chunk per tick by cancelling
 * {@link ChangeBlockEvent.All} transactions involving redstone components when a
 * chunk's update count exceeds the configured limit for the current tick.
 * An optional lag-aware mode applies stricter limits when TPS drops.
 */
public final class SpongeRedstoneLimiterModule extends SpongeAbstractModule {

    /**
     * Default 64, so the 65th redstone change in one chunk within a tick is cancelled.
     */
    private int maxUpdatesPerChunkPerTick;
    private boolean lagAware;
    private double lagTpsThreshold;
    /**
     * Default 16, applied instead while lag-aware mode is on and the monitor reports lag for
     * lagTpsThreshold.
     */
    private int lagMaxUpdates;
    private List<String> disabledWorlds;

    private final SpongePerformanceMonitorModule monitor;
    /** Per-world chunk counts keyed by world key, then chunkKey(cx, cz). Cleared every tick. */
    private final Map<String, Map<Long, AtomicInteger>> worldChunkCounts = new ConcurrentHashMap<>();
    private TaskHandle resetTask = TaskHandle.NOOP;

    public SpongeRedstoneLimiterModule(final SpongeScheduler scheduler,
                                       final SpongeConfig config,
                                       final SpongePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override
    public String id() {
        return "redstone-limiter";
    }

    @Override
    public String displayName() {
        return "Redstone Limiter (Sponge)";
    }

    @Override
    protected void onEnable() {
        final SpongeConfig cfg = moduleConfig();
        maxUpdatesPerChunkPerTick = cfg.getInt("max_updates_per_chunk_per_tick", 64);
        // These keys are flat (lag_aware, lag_tps_threshold), unlike the nested lag_aware.enabled
        // keys that the piston and portal modules read.
        lagAware = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold = cfg.getDouble("lag_tps_threshold", 15.0);
        lagMaxUpdates = cfg.getInt("lag_max_updates_per_chunk_per_tick", 16);
        disabledWorlds = cfg.getStringList("disabled_worlds");

        registerListeners(this);

        // Reset counts every tick (1 tick = ~50 ms at 20 TPS)
        resetTask = scheduler.repeatGlobal(1, 1, worldChunkCounts::clear);
    }

    @Override
    protected void onDisable() {
        resetTask.cancel();
        resetTask = TaskHandle.NOOP;
        worldChunkCounts.clear();
        unregisterListeners(this);
    }

    /**
     * Only these six types count. Any other block, even one driven by redstone, passes through
     * unchecked.
     */
    private static boolean isRedstone(final BlockType type) {
        return type.isAnyOf(
                BlockTypes.REDSTONE_WIRE.get(),
                BlockTypes.REPEATER.get(),
                BlockTypes.COMPARATOR.get(),
                BlockTypes.REDSTONE_TORCH.get(),
                BlockTypes.REDSTONE_WALL_TORCH.get(),
                BlockTypes.REDSTONE_LAMP.get()
        );
    }

    @Listener(order = Order.LAST)
    public void onBlockChangePre(final ChangeBlockEvent.All event) {
        if (!isEnabled()) {
            return;
        }

        // The limit is chosen once per event, so all transactions in the event share it.
        final int limit = (lagAware && monitor.isLagging(lagTpsThreshold))
                ? lagMaxUpdates
                : maxUpdatesPerChunkPerTick;

        for (final BlockTransaction tx : event.transactions()) {
            // Transactions already cancelled by earlier listeners do not use up the chunk's
            // budget.
            if (!tx.isValid()) {
                continue;
            }

            final BlockType newType = tx.defaultReplacement().state().type();
            // Checking both sides also counts removals, such as wire broken to air. A state change
            // within one type, such as a lamp toggling, still counts only once.
            if (!isRedstone(newType) && !isRedstone(tx.original().state().type())) {
                continue;
            }

            final var loc = tx.original().location();
            // A transaction without a location cannot be placed in a chunk, so it passes
            // uncounted.
            if (loc.isEmpty()) {
                continue;
            }

            final ServerLocation serverLoc = loc.get();
            if (disabledWorlds.contains(serverLoc.worldKey().asString())) {
                continue;
            }

            // The arithmetic shift rounds toward negative infinity, so block Z -17 falls in chunk
            // -2 and block Z 20 falls in chunk 1.
            final long key = chunkKey(serverLoc.blockX() >> 4, serverLoc.blockZ() >> 4);
            final int count = worldChunkCounts
                    .computeIfAbsent(serverLoc.worldKey().asString(), w -> new ConcurrentHashMap<>())
                    .computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();

            // The counter was already incremented, so cancelled changes keep counting and
            // everything after the limit is cancelled until the next tick's reset.
            if (count > limit) {
                tx.setValid(false);
            }
        }
    }

    /**
     * Chunk X goes into the low 32 bits and chunk Z into the high 32 bits. Masking keeps a
     * negative X from sign-extending, so cx -1 with cz 0 gives 0x00000000FFFFFFFF.
     */
    private static long chunkKey(final int cx, final int cz) {
        return ((long) cx & 0xFFFFFFFFL) | (((long) cz & 0xFFFFFFFFL) << 32);
    }
}
