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
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.PistonEvent;

/**
 * Limits piston extend and retract events per chunk per tick on NeoForge using
 * {@link PistonEvent.Pre}.
 */
public final class ForgePistonLimiterModule extends ForgeAbstractModule {

    private int maxExtendPerChunkPerTick, maxRetractPerChunkPerTick;
    private boolean lagAware;
    private double lagTpsThreshold;
    private int lagMaxExtendPerChunkPerTick, lagMaxRetractPerChunkPerTick;
    private List<String> disabledWorlds;

    private final ForgePerformanceMonitorModule monitor;
    /**
     * Extends and retracts have separate maps, so each has its own per-chunk budget. Keyed by
     * world, then chunk key.
     */
    private final Map<String, Map<Long, AtomicInteger>> extendCounts  = new ConcurrentHashMap<>();
    private final Map<String, Map<Long, AtomicInteger>> retractCounts = new ConcurrentHashMap<>();
    private TaskHandle     resetTask = TaskHandle.NOOP;
    private PistonHandler  handler;

    /**
     * Creates a piston limiter that can reduce limits when the shared monitor reports lag.
     *
     * @param scheduler Forge scheduler for the per-tick counter reset task
     * @param config    Forge config tree
     * @param monitor   performance monitor providing {@code tps1m()}
     */
    public ForgePistonLimiterModule(ForgeScheduler scheduler,
                                    ForgeConfig config,
                                    ForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    /**
     * @return the stable module id {@code "piston-limiter"}
     */
    @Override public String id()          { return "piston-limiter"; }
    /**
     * @return the human-readable module name
     */
    @Override public String displayName() { return "Piston Limiter (Forge)"; }

    /**
     * Registers piston events and starts the 1-tick per-chunk counter reset.
     */
    @Override
    protected void onEnable() {
        ForgeConfig cfg = config.moduleConfig("piston-limiter");
        maxExtendPerChunkPerTick   = cfg.getInt    ("extend.max_per_chunk_per_tick",    16);
        lagMaxExtendPerChunkPerTick= cfg.getInt    ("extend.lag_max_per_chunk_per_tick", 6);
        maxRetractPerChunkPerTick  = cfg.getInt    ("retract.max_per_chunk_per_tick",   16);
        lagMaxRetractPerChunkPerTick = cfg.getInt  ("retract.lag_max_per_chunk_per_tick", 6);
        lagAware                   = cfg.getBoolean("lag_aware.enabled",                 true);
        lagTpsThreshold            = cfg.getDouble ("lag_aware.tps_threshold",           15.0);
        disabledWorlds             = cfg.getStringList("disabled_worlds");

        handler = new PistonHandler();
        NeoForge.EVENT_BUS.register(handler);

        // Both maps are cleared every tick, so the limits apply per chunk per tick.
        resetTask = scheduler.repeatGlobal(1L, 1L, () -> {
            extendCounts.clear();
            retractCounts.clear();
        });
    }

    /**
     * Cancels the reset task, clears counters, and unregisters the piston handler.
     */
    @Override
    protected void onDisable() {
        resetTask.cancel();
        resetTask = TaskHandle.NOOP;
        extendCounts.clear();
        retractCounts.clear();
        if (handler != null) {
            NeoForge.EVENT_BUS.unregister(handler);
            handler = null;
        }
    }

    private static long chunkKey(int cx, int cz) {
        return ((long) cx & 0xFFFFFFFFL) | (((long) cz & 0xFFFFFFFFL) << 32);
    }

    private final class PistonHandler {

        @SubscribeEvent
        public void onPiston(PistonEvent.Pre event) {
            if (!isEnabled()) return;
            if (!(event.getLevel() instanceof ServerLevel level)) return;

            String worldKey = level.dimension().location().toString();
            // Pistons in disabled worlds are neither limited nor counted.
            if (disabledWorlds.contains(worldKey)) return;

            BlockPos pos = event.getPos();
            long key = chunkKey(pos.getX() >> 4, pos.getZ() >> 4);

            // Any move type other than EXTEND is counted against the retract budget.
            boolean isExtend = event.getPistonMoveType() == PistonEvent.PistonMoveType.EXTEND;
            Map<Long, AtomicInteger> counts = (isExtend ? extendCounts : retractCounts)
                    .computeIfAbsent(worldKey, w -> new ConcurrentHashMap<>());

            int limit;
            if (isExtend) {
                // The lag limit applies only while lag_aware is on and the 1-minute TPS is below
                // the threshold. Defaults are 16 per tick normally and 6 while lagging.
                limit = (lagAware && monitor.isLagging(lagTpsThreshold))
                    ? lagMaxExtendPerChunkPerTick : maxExtendPerChunkPerTick;
            } else {
                limit = (lagAware && monitor.isLagging(lagTpsThreshold))
                    ? lagMaxRetractPerChunkPerTick : maxRetractPerChunkPerTick;
            }

            // Once the count passes the limit, that event and every later one in the chunk that
            // tick are cancelled. A limit of 0 cancels every piston move.
            if (counts.computeIfAbsent(key, k -> new AtomicInteger())
                    .incrementAndGet() > limit) {
                event.setCanceled(true);
            }
        }
    }
}
