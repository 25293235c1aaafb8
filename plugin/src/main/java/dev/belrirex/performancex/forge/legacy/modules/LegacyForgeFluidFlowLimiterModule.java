/*
 * Throttles water and lava spreading per chunk per tick by cancelling Forge FluidPlaceBlockEvent.
 * The handler reads the fluid at the event's liquid position, ignores anything that is neither
 * water nor lava, and skips a fluid whose limit is turned off. It then increments that fluid's
 * counter for the dimension and the chunk of the placed position. The event is cancelled once the
 * counter exceeds the normal limit, or the lower lag limit while the monitor reports lag. A task
 * that runs every tick clears both count maps, so budgets reset each tick.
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
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Fluid flow limiter for the legacy Forge platform.
 *
 * <p>Uses {@link BlockEvent.FluidPlaceBlockEvent} to throttle water and lava flow
 * per chunk per tick.  Separate limits exist for water and lava.
 */
public final class LegacyForgeFluidFlowLimiterModule extends LegacyForgeAbstractModule {

    /**
     * Per-fluid switches; a disabled fluid is never counted or cancelled.
     */
    private boolean limitWater;
    private boolean limitLava;
    private int maxWaterPerChunkPerTick;
    private int maxLavaPerChunkPerTick;
    private boolean lagAware;
    private double lagTpsThreshold;
    /**
     * Lag-time limits replace the normal ones, rather than adding to them, while the monitor
     * reports TPS below lagTpsThreshold.
     */
    private int lagMaxWaterPerChunkPerTick;
    private int lagMaxLavaPerChunkPerTick;
    private List<String> disabledWorlds;

    private final LegacyForgePerformanceMonitorModule monitor;
    /**
     * Separate maps give water and lava independent budgets in the same chunk. Keyed by dimension
     * id, then chunk key.
     */
    private final Map<String, Map<Long, AtomicInteger>> waterCounts = new ConcurrentHashMap<>();
    private final Map<String, Map<Long, AtomicInteger>> lavaCounts  = new ConcurrentHashMap<>();
    private TaskHandle resetTask = TaskHandle.NOOP;

    public LegacyForgeFluidFlowLimiterModule(LegacyForgeScheduler scheduler, LegacyForgeConfig config,
            LegacyForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "fluid-flow-limiter"; }
    @Override public String displayName() { return "Fluid Flow Limiter (Forge Legacy)"; }

    @Override
    protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig("fluid-flow-limiter");
        limitWater = cfg.getBoolean("water.enabled", true);
        maxWaterPerChunkPerTick = cfg.getInt("water.max_per_chunk_per_tick", 64);
        lagMaxWaterPerChunkPerTick = cfg.getInt("water.lag_max_per_chunk_per_tick", 24);
        limitLava = cfg.getBoolean("lava.enabled", true);
        maxLavaPerChunkPerTick = cfg.getInt("lava.max_per_chunk_per_tick", 32);
        lagMaxLavaPerChunkPerTick = cfg.getInt("lava.lag_max_per_chunk_per_tick", 12);
        lagAware = cfg.getBoolean("lag_aware.enabled", true);
        // This module's lag threshold defaults to 16.0, not the 15.0 used by the other modules, so
        // it starts throttling sooner.
        lagTpsThreshold = cfg.getDouble("lag_aware.tps_threshold", 16.0);
        disabledWorlds = cfg.getStringList("disabled_worlds");
        MinecraftForge.EVENT_BUS.register(this);
        // Both maps are cleared together each tick, which keeps the water and lava budgets in
        // step.
        resetTask = scheduler.repeatGlobal(1L, 1L, () -> {
            waterCounts.clear();
            lavaCounts.clear();
        });
    }

    @Override
    protected void onDisable() {
        resetTask.cancel();
        resetTask = TaskHandle.NOOP;
        waterCounts.clear();
        lavaCounts.clear();
        // The counts are cleared before unregistering, so a later enable starts with empty
        // budgets.
        MinecraftForge.EVENT_BUS.unregister(this);
    }

    private static long chunkKey(int cx, int cz) {
        return (long) cx & 0xFFFFFFFFL | ((long) cz & 0xFFFFFFFFL) << 32;
    }

    @SubscribeEvent
    public void onFluidPlace(BlockEvent.FluidPlaceBlockEvent event) {
        if (!isEnabled()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        String dim = getDimensionId(level);
        if (disabledWorlds.contains(dim)) return;

        // The fluid type comes from the liquid position, while the budget is charged to the chunk
        // of event.getPos() below.
        FluidState fluidState =
                level.getFluidState(event.getLiquidPos());
        boolean isWater = fluidState.is(FluidTags.WATER);
        boolean isLava  = fluidState.is(FluidTags.LAVA);
        // Placements by any other fluid pass through uncounted.
        if (!isWater && !isLava) return;
        if (isWater && !limitWater) return;
        if (isLava  && !limitLava)  return;

        boolean lagging = lagAware && monitor.isLagging(lagTpsThreshold);
        BlockPos pos = event.getPos();
        // Chunk coordinates come from the block coordinates shifted right by 4, packed with cz in
        // the high 32 bits.
        long key = chunkKey(getPosX(pos) >> 4, getPosZ(pos) >> 4);

        // Water is checked first. Lava reaches the else branch only because non-water, non-lava
        // fluids already returned above.
        if (isWater) {
            int limit = lagging ? lagMaxWaterPerChunkPerTick : maxWaterPerChunkPerTick;
            AtomicInteger c = waterCounts.computeIfAbsent(dim, d -> new ConcurrentHashMap<>())
                    .computeIfAbsent(key, k -> new AtomicInteger());
            // With the default limit of 64, the 65th water placement in a chunk this tick is
            // cancelled, and so is every later one. While lagging, the cutoff moves to the 25th.
            if (c.incrementAndGet() > limit) event.setCanceled(true);
        } else {
            int limit = lagging ? lagMaxLavaPerChunkPerTick : maxLavaPerChunkPerTick;
            AtomicInteger c = lavaCounts.computeIfAbsent(dim, d -> new ConcurrentHashMap<>())
                    .computeIfAbsent(key, k -> new AtomicInteger());
            // Lava defaults to 32 per chunk per tick, or 12 while lagging, so the 33rd lava
            // placement, or the 13th while lagging, is cancelled.
            if (c.incrementAndGet() > limit) event.setCanceled(true);
        }
    }
}
