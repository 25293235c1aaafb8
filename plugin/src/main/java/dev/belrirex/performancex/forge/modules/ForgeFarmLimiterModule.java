/*
 * Thins out crop growth on the server by vetoing growth attempts through a NeoForge event
 * listener. Each attempt first passes a random draw against the configured chance, then a
 * per-world, per-chunk counter that must stay within a cap chosen by current lag. A task repeating
 * every tick clears every counter, so the cap bounds attempts per chunk per tick. onEnable reads
 * settings, registers the listener and starts that task; onDisable undoes all three.
 */
package dev.belrirex.performancex.forge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.ForgeAbstractModule;
import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.ForgeScheduler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;

/**
 * Forge farm growth limiter.
 *
 * <p>Prevents crop farms from growing too fast by cancelling a configurable
 * fraction of growth events before they complete each server tick. Events are
 * cancelled in the Pre phase via {@code @SubscribeEvent}.
 *
 * <ul>
 *   <li>{@code max_growth_per_chunk_per_tick} — max growth events allowed per
 *       chunk per server tick (default 4)</li>
 *   <li>{@code growth_chance} — probability (0–1) that a growth that would
 *       occur is actually allowed (default 0.7 = 70% of growths pass)</li>
 * </ul>
 */
public final class ForgeFarmLimiterModule extends ForgeAbstractModule {

    private int maxGrowthPerChunkPerTick;
    private double growthChance;
    private boolean lagAware;
    private double lagTpsThreshold;
    private int lagMaxGrowthPerChunkPerTick;
    private List<String> disabledWorlds;

    /**
     * The outer key is the dimension id string and the inner key is the packed chunk from
     * chunkKey. Both levels are concurrent maps and the counters are atomic, so increments stay
     * exact even if events arrive from more than one thread.
     */
    private final Map<String, Map<Long, AtomicInteger>> chunkCounts = new ConcurrentHashMap<>();
    /**
     * Starts as NOOP so onDisable can cancel it unconditionally, even if onEnable never ran.
     */
    private TaskHandle resetTask = TaskHandle.NOOP;
    private CropHandler handler;

    private final ForgePerformanceMonitorModule monitor;

    public ForgeFarmLimiterModule(ForgeScheduler scheduler, ForgeConfig config,
                                   ForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "farm-limiter"; }
    @Override public String displayName() { return "Farm Limiter (Forge)"; }

    @Override
    protected void onEnable() {
        // Values are read only here, so config changes take effect on the next enable.
        ForgeConfig cfg = config.moduleConfig("farm-limiter");
        maxGrowthPerChunkPerTick = cfg.getInt("max_growth_per_chunk_per_tick", 4);
        growthChance     = cfg.getDouble("growth_chance", 0.7);
        lagAware                 = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold          = cfg.getDouble("lag_aware.tps_threshold", 15.0);
        lagMaxGrowthPerChunkPerTick = cfg.getInt("lag_aware.max_growth_per_chunk_per_tick", 1);
        disabledWorlds           = cfg.getStringList("disabled_worlds");

        handler = new CropHandler();
        NeoForge.EVENT_BUS.register(handler);

        // Reset per-chunk counters every server tick
        resetTask = scheduler.repeatGlobal(1L, 1L, chunkCounts::clear);
    }

    @Override
    protected void onDisable() {
        resetTask.cancel();
        resetTask = TaskHandle.NOOP;
        chunkCounts.clear();
        if (handler != null) {
            // The handler is nulled after unregistering, so a repeated disable skips this step.
            NeoForge.EVENT_BUS.unregister(handler);
            handler = null;
        }
    }

    private final class CropHandler {
        @SubscribeEvent
        public void onCropGrow(CropGrowEvent.Pre event) {
            // Events can still arrive while the listener is registered but the module reports
            // disabled; those pass through untouched.
            if (!isEnabled()) return;
            // Client-side levels are skipped, so only server levels are limited.
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            String worldName = level.dimension().location().toString();
            if (disabledWorlds.contains(worldName)) return;

            // Chance-based skip
            if (ThreadLocalRandom.current().nextDouble() >= growthChance) {
                // The draw is uniform in [0,1), so a chance of 0.7 vetoes draws from 0.7 upward,
                // about 30% of attempts. Vetoed attempts return before the counter, so they never
                // use up the chunk's budget.
                event.setResult(CropGrowEvent.Pre.Result.DO_NOT_GROW);
                return;
            }

            // Per-chunk rate limit (tightened under lag)
            boolean lagging = lagAware && monitor.isLagging(lagTpsThreshold);
            // Lag state is checked again on every event, so the cap switches as soon as the
            // monitor's reading crosses the threshold.
            int limit = lagging ? lagMaxGrowthPerChunkPerTick : maxGrowthPerChunkPerTick;
            BlockPos pos = event.getPos();
            // Shifting right by 4 divides by 16 and rounds toward negative infinity, so block x =
            // -5 lands in chunk -1, not 0.
            long key = chunkKey(pos.getX() >> 4, pos.getZ() >> 4);
            AtomicInteger counter = chunkCounts
                    .computeIfAbsent(worldName, w -> new ConcurrentHashMap<>())
                    .computeIfAbsent(key, k -> new AtomicInteger());
            // The counter is incremented before the comparison. With a limit of 4, the first four
            // attempts in a chunk this tick pass and the fifth and later get DO_NOT_GROW; a limit
            // of 0 or less blocks every attempt.
            if (counter.incrementAndGet() > limit) {
                event.setResult(CropGrowEvent.Pre.Result.DO_NOT_GROW);
            }
        }
    }

    /**
     * Packs cx into the low 32 bits and cz into the high 32. Each is masked so a negative cx
     * cannot spread sign bits over cz; for cx = -1, cz = 2 the key is 0x00000002FFFFFFFF.
     */
    private static long chunkKey(int cx, int cz) {
        return ((long) cx & 0xFFFFFFFFL) | (((long) cz & 0xFFFFFFFFL) << 32);
    }
}
