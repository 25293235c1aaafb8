/*
 * Caps fluid spreading by cancelling fluid-placement events once a chunk has taken too many in the
 * current tick. Each event is classed as water or lava by the fluid at its liquid position. It is
 * then counted against a separate per-world, per-chunk counter whose cap depends on whether the
 * server is lagging. A task repeating every tick clears both counter maps, so the caps apply per
 * chunk per tick. onEnable reads settings, registers the listener and starts the reset; onDisable
 * cancels, clears and unregisters.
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
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Forge fluid flow limiter.
 *
 * <p>Caps how many {@link BlockEvent.FluidPlaceBlockEvent}s are allowed per
 * chunk per game tick, counting water and lava separately, with tighter
 * limits while the server is lagging.</p>
 */
public final class ForgeFluidFlowLimiterModule extends ForgeAbstractModule {

    private boolean limitWater;
    private boolean limitLava;
    private int maxWaterPerChunkPerTick;
    private int maxLavaPerChunkPerTick;
    private boolean lagAware;
    private double  lagTpsThreshold;
    private int     lagMaxWaterPerChunkPerTick;
    private int     lagMaxLavaPerChunkPerTick;
    private List<String> disabledWorlds;

    private final ForgePerformanceMonitorModule monitor;
    /**
     * Keyed by dimension id, then by packed chunk. Water and lava use separate maps so one fluid's
     * traffic never uses up the other's allowance.
     */
    private final Map<String, Map<Long, AtomicInteger>> waterCounts = new ConcurrentHashMap<>();
    private final Map<String, Map<Long, AtomicInteger>> lavaCounts  = new ConcurrentHashMap<>();
    /**
     * Starts as NOOP so onDisable may cancel it before any enable.
     */
    private TaskHandle resetTask = TaskHandle.NOOP;
    private FluidHandler handler;

    public ForgeFluidFlowLimiterModule(ForgeScheduler scheduler, ForgeConfig config,
                                        ForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "fluid-flow-limiter"; }
    @Override public String displayName() { return "Fluid Flow Limiter (Forge)"; }

    @Override
    protected void onEnable() {
        // Settings are read once per enable. The defaults give lava a tighter cap than water in
        // both normal and lag modes.
        ForgeConfig cfg = config.moduleConfig("fluid-flow-limiter");
        limitWater               = cfg.getBoolean("water.enabled", true);
        maxWaterPerChunkPerTick  = cfg.getInt("water.max_per_chunk_per_tick", 64);
        lagMaxWaterPerChunkPerTick = cfg.getInt("water.lag_max_per_chunk_per_tick", 24);
        limitLava                = cfg.getBoolean("lava.enabled", true);
        maxLavaPerChunkPerTick   = cfg.getInt("lava.max_per_chunk_per_tick", 32);
        lagMaxLavaPerChunkPerTick = cfg.getInt("lava.lag_max_per_chunk_per_tick", 12);
        lagAware                 = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold          = cfg.getDouble("lag_aware.tps_threshold", 16.0);
        disabledWorlds           = cfg.getStringList("disabled_worlds");

        handler = new FluidHandler();
        NeoForge.EVENT_BUS.register(handler);
        // Both maps are cleared in the same task run, so the two fluids always share one tick
        // window.
        resetTask = scheduler.repeatGlobal(1L, 1L, () -> {
            waterCounts.clear();
            lavaCounts.clear();
        });
    }

    @Override
    protected void onDisable() {
        resetTask.cancel();
        resetTask = TaskHandle.NOOP;
        // Clearing here drops leftover counts, so a later enable starts from zero.
        waterCounts.clear();
        lavaCounts.clear();
        if (handler != null) {
            NeoForge.EVENT_BUS.unregister(handler);
            handler = null;
        }
    }

    private final class FluidHandler {
        @SubscribeEvent
        public void onFluidPlace(BlockEvent.FluidPlaceBlockEvent event) {
            // Events that arrive while the handler is still registered but the module reports
            // disabled pass through untouched.
            if (!isEnabled()) return;
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            String worldName = level.dimension().location().toString();
            if (disabledWorlds.contains(worldName)) return;

            // The fluid type comes from the liquid's position, while the chunk counted comes from
            // the event's target position. A flow that crosses a chunk border therefore counts
            // against the receiving chunk.
            FluidState fluidState = level.getFluidState(event.getLiquidPos());
            boolean isWater = fluidState.is(FluidTags.WATER);
            boolean isLava  = fluidState.is(FluidTags.LAVA);

            // Fluids with neither tag, and fluids whose limiting is switched off, return before
            // any counter is touched, so they never use up budget.
            if (!isWater && !isLava) return;
            if (isWater && !limitWater) return;
            if (isLava  && !limitLava)  return;

            // Evaluated per event, so the cap follows the monitor's current reading.
            boolean lagging = lagAware && monitor.isLagging(lagTpsThreshold);

            BlockPos pos = event.getPos();
            // The arithmetic shift floors, so block z = -1 maps to chunk -1.
            long key = chunkKey(pos.getX() >> 4, pos.getZ() >> 4);

            // A fluid carrying both tags is counted only as water, because this branch is tested
            // first.
            if (isWater) {
                int limit = lagging ? lagMaxWaterPerChunkPerTick : maxWaterPerChunkPerTick;
                AtomicInteger counter = waterCounts.computeIfAbsent(worldName, w -> new ConcurrentHashMap<>())
                        .computeIfAbsent(key, k -> new AtomicInteger());
                // Incrementing before the comparison means a limit of 64 lets the first 64
                // placements in a chunk this tick through and cancels the 65th onward; a limit of
                // 0 cancels every one.
                if (counter.incrementAndGet() > limit) {
                    event.setCanceled(true);
                }
            } else {
                int limit = lagging ? lagMaxLavaPerChunkPerTick : maxLavaPerChunkPerTick;
                AtomicInteger counter = lavaCounts.computeIfAbsent(worldName, w -> new ConcurrentHashMap<>())
                        .computeIfAbsent(key, k -> new AtomicInteger());
                if (counter.incrementAndGet() > limit) {
                    event.setCanceled(true);
                }
            }
        }
    }

    /**
     * The low 32 bits hold cx and the high 32 hold cz. Each is masked so sign extension of a
     * negative cx cannot overwrite cz; cx = 3, cz = -1 gives 0xFFFFFFFF00000003.
     */
    private static long chunkKey(int cx, int cz) {
        return ((long) cx & 0xFFFFFFFFL) | (((long) cz & 0xFFFFFFFFL) << 32);
    }
}
