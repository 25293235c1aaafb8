/*
 * Throttles crop growth per chunk per tick through Forge's CropGrowEvent.Pre, denying growth with
 * Result.DENY. Each event first passes a random roll against growth_chance. It then increments a
 * counter for its dimension and chunk. When the count exceeds the limit, growth is denied, and the
 * lower lag limit applies while the monitor reports lag. A task that runs every tick clears all
 * counters, so each tick starts with a fresh budget.
 */
package dev.belrirex.performancex.forge.legacy.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.legacy.LegacyForgeAbstractModule;
import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.LegacyForgeScheduler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Farm limiter for the legacy Forge platform: throttles crop growth per chunk per tick.
 */
public final class LegacyForgeFarmLimiterModule extends LegacyForgeAbstractModule {

    private int maxGrowthPerChunkPerTick;
    private double growthChance;
    private boolean lagAware;
    private double lagTpsThreshold;
    private int lagMaxGrowthPerChunkPerTick;
    private List<String> disabledWorlds;

    private final LegacyForgePerformanceMonitorModule monitor;
    /**
     * Keyed by dimension id and then packed chunk key. The whole map is dropped every tick rather
     * than each counter being reset.
     */
    private final Map<Object, Map<Long, AtomicInteger>> chunkCounts = new ConcurrentHashMap<>();
    private TaskHandle resetTask = TaskHandle.NOOP;

    public LegacyForgeFarmLimiterModule(LegacyForgeScheduler scheduler, LegacyForgeConfig config,
            LegacyForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "farm-limiter"; }
    @Override public String displayName() { return "Farm Limiter (Forge Legacy)"; }

    @Override
    protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig("farm-limiter");
        maxGrowthPerChunkPerTick = cfg.getInt("max_growth_per_chunk_per_tick", 4);
        // Chance that a growth attempt passes the random roll. At 0.7, roughly 30% of attempts are
        // denied before any limit applies.
        growthChance = cfg.getDouble("growth_chance", 0.7);
        lagAware = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold = cfg.getDouble("lag_aware.tps_threshold", 15.0);
        lagMaxGrowthPerChunkPerTick = cfg.getInt("lag_aware.max_growth_per_chunk_per_tick", 1);
        disabledWorlds = cfg.getStringList("disabled_worlds");
        MinecraftForge.EVENT_BUS.register(this);
        // Clearing every tick gives the per-chunk limits their meaning of growths per tick.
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
        return (long) cx & 0xFFFFFFFFL | ((long) cz & 0xFFFFFFFFL) << 32;
    }

    @SubscribeEvent
    public void throttleCropGrowth(BlockEvent.CropGrowEvent.Pre event) {
        if (!isEnabled()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (disabledWorlds.contains(getDimensionId(level))) return;

        // nextDouble returns a value in [0, 1), so a chance of 1.0 never denies and 0 always
        // denies. Attempts denied here return before the counter, so they do not use up the
        // chunk's budget.
        if (ThreadLocalRandom.current().nextDouble() >= growthChance) {
            event.setResult(Event.Result.DENY);
            return;
        }

        boolean lagging = lagAware && monitor.isLagging(lagTpsThreshold);
        // While lagging, the stricter lag limit replaces the normal one entirely.
        int limit = lagging ? lagMaxGrowthPerChunkPerTick : maxGrowthPerChunkPerTick;

        BlockPos pos = event.getPos();
        // Shifting a block coordinate right by 4 gives its chunk coordinate, and this rounds
        // negatives down: block -1 is in chunk -1.
        long key = chunkKey(getPosX(pos) >> 4, getPosZ(pos) >> 4);
        AtomicInteger counter = chunkCounts
                .computeIfAbsent(getDimensionId(level), d -> new ConcurrentHashMap<>())
                .computeIfAbsent(key, k -> new AtomicInteger());

        // With a limit of 4, the first four growths that pass the roll in a chunk succeed and the
        // fifth and later ones that tick are denied.
        if (counter.incrementAndGet() > limit) {
            event.setResult(Event.Result.DENY);
        }
    }
}
