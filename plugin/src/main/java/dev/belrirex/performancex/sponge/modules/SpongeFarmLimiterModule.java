/*
 * Throttles crop growth through block-change events. Each valid GROW transaction that involves a
 * crop in an enabled world first faces a random roll and then a per-chunk counter, and it is
 * invalidated if either one rejects it. The counters live in chunkCounts, which the listener fills
 * and a repeating task clears every tick, so each limit applies per tick. The per-chunk limit
 * drops to the lag value while lag_aware is on and the monitor reports lag. onDisable cancels the
 * reset task, clears the counters and unregisters the listener.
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
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import org.spongepowered.api.block.BlockSnapshot;
import org.spongepowered.api.block.BlockType;
import org.spongepowered.api.block.BlockTypes;
import org.spongepowered.api.block.transaction.BlockTransaction;
import org.spongepowered.api.block.transaction.Operations;
import org.spongepowered.api.event.Listener;
import org.spongepowered.api.event.Order;
import org.spongepowered.api.event.block.ChangeBlockEvent;
import org.spongepowered.api.world.server.ServerLocation;

/**
 * {@code sponge:farm-limiter} - Throttles crop growth by randomly cancelling a
 * fraction of crop block changes and capping them per chunk per tick; during
 * high load a lower per-chunk cap is used.
 */
public final class SpongeFarmLimiterModule extends SpongeAbstractModule {

    /**
     * This is the normal per-chunk cap; at the default of 4, the fifth counted change in a chunk
     * is rejected.
     */
    private int maxGrowthPerChunkPerTick;
    /**
     * Probability that a crop change survives the random roll; 0.7 keeps roughly 70 percent.
     */
    private double growthChance;
    private boolean lagAware;
    private double lagTpsThreshold;
    /**
     * Used instead of the normal cap while lagging; at the default of 1, only the first counted
     * change per chunk per tick passes.
     */
    private int lagMaxGrowthPerChunkPerTick;
    private List<String> disabledWorlds;

    private final SpongePerformanceMonitorModule monitor;

    /**
     * World key, then chunk key, mapped to the number of crop changes in that chunk during the
     * current tick.
     */
    private final Map<String, Map<Long, AtomicInteger>> chunkCounts = new ConcurrentHashMap<>();
    private TaskHandle resetTask = TaskHandle.NOOP;

    public SpongeFarmLimiterModule(SpongeScheduler scheduler, SpongeConfig config,
                                   SpongePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "farm-limiter"; }
    @Override public String displayName() { return "Farm Limiter (Sponge)"; }

    @Override
    protected void onEnable() {
        SpongeConfig cfg = moduleConfig();
        this.maxGrowthPerChunkPerTick = cfg.getInt("max_growth_per_chunk_per_tick", 4);
        this.growthChance = cfg.getDouble("growth_chance", 0.7);
        this.lagAware = cfg.getBoolean("lag_aware.enabled", true);
        this.lagTpsThreshold = cfg.getDouble("lag_aware.tps_threshold", 15.0);
        // The lag_aware settings are read from nested keys, unlike the flat lag_aware key the
        // limiter and explosion modules read.
        this.lagMaxGrowthPerChunkPerTick = cfg.getInt("lag_aware.max_growth_per_chunk_per_tick", 1);
        this.disabledWorlds = cfg.getStringList("disabled_worlds");

        registerListeners(this);

        // Reset per-chunk counters each tick.
        this.resetTask = scheduler.repeatGlobal(1L, 1L, chunkCounts::clear);
    }

    @Override
    protected void onDisable() {
        resetTask.cancel();
        resetTask = TaskHandle.NOOP;
        chunkCounts.clear();
        unregisterListeners(this);
    }

    private static boolean isCrop(BlockType type) {
        return type.isAnyOf(
            BlockTypes.WHEAT.get(),
            BlockTypes.CARROTS.get(),
            BlockTypes.POTATOES.get(),
            BlockTypes.BEETROOTS.get(),
            BlockTypes.MELON_STEM.get(),
            BlockTypes.PUMPKIN_STEM.get(),
            BlockTypes.NETHER_WART.get(),
            BlockTypes.COCOA.get(),
            BlockTypes.SUGAR_CANE.get(),
            BlockTypes.BAMBOO.get(),
            BlockTypes.CACTUS.get(),
            BlockTypes.KELP.get(),
            BlockTypes.KELP_PLANT.get(),
            BlockTypes.SWEET_BERRY_BUSH.get(),
            BlockTypes.CAVE_VINES.get(),
            BlockTypes.CAVE_VINES_PLANT.get(),
            BlockTypes.TWISTING_VINES.get(),
            BlockTypes.WEEPING_VINES.get(),
            BlockTypes.CHORUS_PLANT.get(),
            BlockTypes.CHORUS_FLOWER.get(),
            BlockTypes.TORCHFLOWER_CROP.get(),
            BlockTypes.PITCHER_CROP.get()
        );
    }

    @Listener(order = Order.LAST)
    public void onBlockChangePre(ChangeBlockEvent.All event) {
        if (!isEnabled()) return;
        // The lag state and the limit are computed once per event and shared by all of its
        // transactions.
        boolean lagging = lagAware && monitor.isLagging(lagTpsThreshold);
        int limit = lagging ? lagMaxGrowthPerChunkPerTick : maxGrowthPerChunkPerTick;

        for (BlockTransaction tx : event.transactions()) {
            // Transactions that are already invalid are skipped and are not counted.
            if (!tx.isValid()) continue;
            // Only growth changes are throttled; breaking and placing are left alone.
            if (!Operations.GROW.get().equals(tx.operation())) continue;
            BlockType newType = tx.defaultReplacement().state().type();
            // The original type is checked too, so a crop growing into a non-crop block is
            // throttled as well.
            if (!isCrop(newType) && !isCrop(tx.original().state().type())) continue;

            Optional<ServerLocation> locOpt = tx.original().location();
            // A transaction without a location cannot be assigned to a chunk, so it passes
            // unthrottled.
            if (!locOpt.isPresent()) continue;
            ServerLocation loc = locOpt.get();
            if (disabledWorlds.contains(loc.worldKey().asString())) continue;

            // Random chance to skip growth entirely.
            if (ThreadLocalRandom.current().nextDouble() >= growthChance) {
                // Changes rejected by the roll leave before the counter, so they do not use up the
                // chunk's allowance.
                tx.setValid(false);
                continue;
            }

            long key = chunkKey(loc.blockX() >> 4, loc.blockZ() >> 4);
            // computeIfAbsent on both levels creates the world map and the counter on the first
            // change seen in that chunk this tick.
            AtomicInteger counter = chunkCounts
                    .computeIfAbsent(loc.worldKey().asString(), w -> new ConcurrentHashMap<>())
                    .computeIfAbsent(key, k -> new AtomicInteger());
            // The counter goes up even for rejected changes, so with a limit of 4 the first four
            // pass and every later one that tick is rejected.
            if (counter.incrementAndGet() > limit) {
                tx.setValid(false);
            }
        }
    }

    /**
     * Same packing as the limiter: chunk x goes in the low 32 bits and z in the high 32 bits,
     * masked so a negative x does not spill into z.
     */
    private static long chunkKey(int cx, int cz) {
        return ((long) cx & 0xFFFFFFFFL) | (((long) cz & 0xFFFFFFFFL) << 32);
    }
}
