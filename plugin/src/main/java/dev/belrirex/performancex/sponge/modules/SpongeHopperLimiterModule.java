/*
 * Every 20 ticks, scans each enabled world's block entities for hoppers. Through reflection on the
 * server's hopper block entity class, it sets the cooldown of any hopper already recorded within
 * the current time window; hoppers outside the window get their timestamp recorded instead. The
 * cooldown field is looked up once in onEnable, and if none is found the sweep is never scheduled.
 * Within a chunk, hoppers beyond maxHoppersPerChunk in scan order are neither throttled nor
 * recorded, and each sweep ends by pruning timestamps older than four intervals.
 */
package dev.belrirex.performancex.sponge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.sponge.SpongeAbstractModule;
import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.SpongeScheduler;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.api.Sponge;
import org.spongepowered.api.block.entity.BlockEntity;
import org.spongepowered.api.block.entity.carrier.Hopper;
import org.spongepowered.api.world.server.ServerWorld;
import org.spongepowered.math.vector.Vector3i;

/**
 * Throttles hopper transfer rate by setting the HopperBlockEntity cooldown via
 * reflection when a hopper is seen again sooner than the configured interval.
 * Several candidate field names are probed.
 */
public final class SpongeHopperLimiterModule extends SpongeAbstractModule {

    private final SpongePerformanceMonitorModule monitor;
    /**
     * Stays TaskHandle.NOOP when the cooldown field was not found, since the sweep is then never
     * scheduled.
     */
    private TaskHandle sweepTask = TaskHandle.NOOP;

    // world key -> posKey -> last time (ms) the hopper was seen
    private final ConcurrentHashMap<String, ConcurrentHashMap<Long, Long>> lastSeen =
            new ConcurrentHashMap<>();

    private Field  cooldownField;
    /**
     * Set only after a field is found and made accessible; sweep relies on cooldownField being
     * non-null.
     */
    private boolean reflectionReady = false;
    /** When the previous sweep ran (ms). */
    private long lastSweepMs;

    /**
     * Intervals are in ticks; sweep turns them into milliseconds at 50 ms per tick.
     */
    private int transferIntervalTicks, lagTransferIntervalTicks, maxHoppersPerChunk;
    private boolean lagAware;
    private double  lagTpsThreshold;
    private List<String> disabledWorlds;

    public SpongeHopperLimiterModule(SpongeScheduler scheduler, SpongeConfig config,
                                      SpongePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "hopper-limiter"; }
    @Override public String displayName() { return "Hopper Limiter (Sponge)"; }

    @Override
    protected void onEnable() {
        SpongeConfig cfg = moduleConfig();
        transferIntervalTicks      = cfg.getInt("transfer_interval_ticks", 8);
        lagTransferIntervalTicks   = cfg.getInt("lag_transfer_interval_ticks", 16);
        maxHoppersPerChunk         = cfg.getInt("max_hoppers_per_chunk", 64);
        lagAware                   = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold            = cfg.getDouble("lag_tps_threshold", 15.0);
        disabledWorlds             = cfg.getStringList("disabled_worlds");

        // Must run before the check below, which decides whether the sweep is scheduled at all.
        resolveReflection();

        if (!reflectionReady) {
            LOGGER.warning("[hopper-limiter] Cooldown field not found — module disabled.");
            return;
        }

        // First run after 20 ticks, then every 20 ticks.
        sweepTask = scheduler.repeatGlobal(20L, 20L, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
        lastSeen.clear();
    }

    private void resolveReflection() {
        try {
            // Loaded by name; if the class is absent, the Throwable is caught below and
            // reflectionReady stays false.
            Class<?> hopperCls = Class.forName(
                    "net.minecraft.world.level.block.entity.HopperBlockEntity");
            // Candidate field names
            cooldownField = findField(hopperCls,
                    "cooldownTime",
                    "transferCooldown");
            if (cooldownField != null) {
                cooldownField.setAccessible(true);
                reflectionReady = true;
            }
        } catch (Throwable t) {
            LOGGER.warning("[hopper-limiter] Reflection init failed: " + t.getMessage());
        }
    }

    /**
     * Runs every 20 ticks. A hopper seen again within the interval plus the time since the previous
     * sweep gets its cooldown set to the interval in ticks. Otherwise its timestamp is refreshed.
     */
    private void sweep() {
        boolean lagging    = lagAware && monitor.isLagging(lagTpsThreshold);
        int     interval   = lagging ? lagTransferIntervalTicks : transferIntervalTicks;
        // Example: 8 ticks gives 400 ms, and the lag default of 16 gives 800 ms.
        long    intervalMs = interval * 50L;
        long    now        = System.currentTimeMillis();
        // Widened by the time since the previous sweep, so a hopper seen on consecutive sweeps
        // falls inside the window at any TPS.
        long    windowMs   = intervalMs + (now - lastSweepMs);
        // Stored after the window is built, so the next sweep measures from this one; lastSweepMs
        // starts at 0, which makes the first window very wide while lastSeen is still empty, so
        // every hopper is only recorded then.
        lastSweepMs = now;

        for (ServerWorld world : Sponge.server().worldManager().worlds()) {
            if (disabledWorlds.contains(world.key().asString())) continue;

            // Rebuilt for every world on every sweep, so the per-chunk cap counts hoppers within a
            // single scan.
            ConcurrentHashMap<Long, Integer> chunkCounts =
                    new ConcurrentHashMap<>();
            ConcurrentHashMap<Long, Long> seen =
                    lastSeen.computeIfAbsent(world.key().asString(), k -> new ConcurrentHashMap<>());

            for (BlockEntity be : world.blockEntities()) {
                if (!(be instanceof Hopper)) continue;

                Vector3i pos = be.serverLocation().blockPosition();
                int cx = pos.x() >> 4, cz = pos.z() >> 4;
                long chunkKey = (cx & 0xFFFFFFFFL) | ((cz & 0xFFFFFFFFL) << 32);
                int cnt = chunkCounts.merge(chunkKey, 1, Integer::sum);
                // The counter is bumped before the check, so the first maxHoppersPerChunk hoppers
                // met in a chunk are handled and the rest skipped.
                if (cnt > maxHoppersPerChunk) continue;

                // x fills the low 32 bits and the low 16 bits of y the next 16, while z is shifted
                // by 48, so only its low 16 bits stay in the key.
                long posKey = pos.x() & 0xFFFFFFFFL
                            | ((pos.y() & 0xFFFFL) << 32)
                            | ((pos.z() & 0xFFFFFFFFL) << 48);
                Long lastT = seen.get(posKey);
                // Example at 20 TPS with an 8-tick interval: a hopper recorded at sweep time T is
                // inside the 1400 ms window at T+1000 and is throttled without its timestamp
                // changing, then at T+2000 it is 2000 ms old, outside the window, and is recorded
                // again.
                if (lastT != null && (now - lastT) < windowMs) {
                    // throttle: set the cooldown to the configured interval
                    try {
                        // Any reflection failure is swallowed, leaving that hopper as it is for
                        // this sweep.
                        cooldownField.setInt(be, interval);
                    } catch (Throwable ignored) {}
                } else {
                    seen.put(posKey, now);
                }
            }
        }

        // prune stale entries
        long pruneThreshold = now - intervalMs * 4;
        for (ConcurrentHashMap<Long, Long> seen : lastSeen.values()) {
            seen.entrySet().removeIf(e -> e.getValue() < pruneThreshold);
        }
    }

    /**
     * Walks from clazz up through its superclasses and, in each class, tries the names in the
     * given order, returning the first declared field found; a match in a subclass wins over one
     * in a superclass, and null means no class in the chain declares any of the names.
     */
    private static Field findField(Class<?> clazz, String... names) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (String name : names) {
                try { return c.getDeclaredField(name); } catch (NoSuchFieldException ignored) {}
            }
        }
        return null;
    }
}
