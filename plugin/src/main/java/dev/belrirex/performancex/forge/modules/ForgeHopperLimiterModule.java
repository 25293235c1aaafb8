/*
 * Slows hoppers by setting their transfer cooldown from a sweep that runs every 20 ticks, rather
 * than from events. Each sweep reads every loaded level's block entity list through reflection and
 * walks a copy of it. For hoppers seen recently it sets the cooldown to the configured interval,
 * using a longer interval when the monitor reports lag or enableLagThrottle forces it. A shared
 * map of last-seen times decides which hoppers count as recent and is pruned after each sweep. If
 * either reflective lookup fails in onEnable, every sweep does nothing.
 */
package dev.belrirex.performancex.forge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.ForgeAbstractModule;
import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.ForgeScheduler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Forge hopper transfer rate limiter.
 */
public final class ForgeHopperLimiterModule extends ForgeAbstractModule {

    private int transferIntervalTicks;
    private int lagTransferIntervalTicks;
    private int maxHoppersPerChunk;
    private boolean lagAware;
    private double lagTpsThreshold;
    private List<String> disabledWorlds;
    /**
     * volatile, so a change made by the toggle methods on another thread is seen by the next
     * sweep.
     */
    private volatile boolean lagThrottleActive = false;

    private final ForgePerformanceMonitorModule monitor;
    /**
     * Maps a packed block position (BlockPos.asLong mixed with the dimension) to the wall-clock millis at which that hopper
     * was last let through. Entries older than four intervals are pruned on each sweep.
     */
    private final ConcurrentHashMap<Long, Long> lastSeen = new ConcurrentHashMap<>();
    private TaskHandle sweepTask = TaskHandle.NOOP;
    /**
     * Both are resolved once in onEnable and nulled in onDisable; a null in either one turns each
     * sweep into a no-op.
     */
    private Field blockEntityListField;
    private Method setCooldownMethod;

    public ForgeHopperLimiterModule(ForgeScheduler scheduler, ForgeConfig config,
                                     ForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "hopper-limiter"; }
    @Override public String displayName() { return "Hopper Limiter (Forge)"; }

    @Override
    protected void onEnable() {
        ForgeConfig cfg = config.moduleConfig("hopper-limiter");
        transferIntervalTicks    = cfg.getInt("transfer_interval_ticks", 8);
        lagTransferIntervalTicks = cfg.getInt("lag_aware.transfer_interval_ticks", 16);
        maxHoppersPerChunk       = cfg.getInt("max_hoppers_per_chunk", 64);
        lagAware                 = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold          = cfg.getDouble("lag_aware.tps_threshold", 15.0);
        disabledWorlds           = cfg.getStringList("disabled_worlds");

        // Resolve internal Level block entity list by reflection
        blockEntityListField = findField(Level.class, "blockEntityList");
        // setAccessible lets get() read the field even when it is not public. findField returns
        // null when no class in Level's hierarchy declares that name.
        if (blockEntityListField != null) blockEntityListField.setAccessible(true);

        // Resolve HopperBlockEntity cooldown setter
        setCooldownMethod = findMethod(HopperBlockEntity.class, int.class, "setCooldown", "setTransferCooldown");
        // Either of two method names taking one int is accepted; the first one found while walking
        // up from HopperBlockEntity wins.
        if (setCooldownMethod != null) setCooldownMethod.setAccessible(true);

        // The first sweep runs after 20 ticks and then every 20. The window test in sweep adds
        // this same 20-tick period.
        sweepTask = scheduler.repeatGlobal(20L, 20L, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
        lastSeen.clear();
        blockEntityListField = null;
        setCooldownMethod    = null;
    }

    /**
     * Forces the lag interval regardless of the monitor until disableLagThrottle is called.
     */
    public void enableLagThrottle()  { this.lagThrottleActive = true; }
    public void disableLagThrottle() { this.lagThrottleActive = false; }

    private void sweep() {
        if (blockEntityListField == null || setCooldownMethod == null) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // The forced flag alone is enough to pick the lag interval; the monitor is consulted only
        // when it is non-null and lag awareness is on.
        boolean lagging = lagThrottleActive || (lagAware && monitor != null && monitor.isLagging(lagTpsThreshold));
        int interval    = lagging ? lagTransferIntervalTicks : transferIntervalTicks;
        // One tick is counted as 50 ms, so the default 8 ticks gives 400 ms and the lag default of
        // 16 gives 800 ms.
        long intervalMs = interval * 50L;
        long now        = System.currentTimeMillis();

        for (ServerLevel level : server.getAllLevels()) {
            if (disabledWorlds.contains(level.dimension().location().toString())) continue;
            List<?> beList = getBlockEntityList(level);
            if (beList == null) continue;
            Object[] snapshot;
            // Copying to an array lets the loop run without touching the live list. If the copy
            // throws, that level is skipped for this sweep.
            try { snapshot = beList.toArray(); } catch (Throwable t) { continue; }

            int[] hopperCountByChunk = null; // not used
            java.util.concurrent.ConcurrentHashMap<Long, Integer> chunkCounts = new java.util.concurrent.ConcurrentHashMap<>();

            for (Object obj : snapshot) {
                if (!(obj instanceof HopperBlockEntity hopper)) continue;
                BlockPos pos    = hopper.getBlockPos();
                // Packs chunk x into the high 32 bits and chunk z into the low 32. The map is
                // local to one level, so keys only need to be unique within that level.
                long chunkKey   = ((long)(pos.getX() >> 4) << 32) | (pos.getZ() >> 4 & 0xFFFFFFFFL);
                int cnt = chunkCounts.merge(chunkKey, 1, Integer::sum);
                // Only the first maxHoppersPerChunk hoppers of a chunk, in list order, are
                // considered; later ones in the same chunk are skipped and keep their normal
                // timing.
                if (cnt > maxHoppersPerChunk) continue;

                long posKey = pos.asLong() ^ ((long) level.dimension().location().hashCode() << 32);
                Long last = lastSeen.get(posKey);
                // A hopper seen again within the interval gets its cooldown set to the interval in
                // ticks. Otherwise its timestamp is refreshed and it is left alone. Exceptions
                // from invoke are dropped. The window is widened by one sweep period (20 ticks) so
                // a hopper seen on the next sweep still falls inside it.
                if (last != null && (now - last) < intervalMs + 20L * 50L) {
                    // With the default 8 ticks the window is 400 + 1000 = 1400 ms. A hopper
                    // stamped on one sweep is about 1000 ms old on the next and gets cooldown 8.
                    // Its stamp is not refreshed here, so about 2000 ms after stamping it falls
                    // outside the window and is restamped instead.
                    try { setCooldownMethod.invoke(hopper, interval); } catch (Throwable ignored) {}
                } else {
                    lastSeen.put(posKey, now);
                }
            }
        }

        // This runs after all levels, so stamps written in this sweep are never pruned. With a 400
        // ms interval, stamps older than 1600 ms are dropped.
        long pruneThreshold = now - (intervalMs * 4);
        lastSeen.entrySet().removeIf(e -> e.getValue() < pruneThreshold);
    }

    private List<?> getBlockEntityList(ServerLevel level) {
        if (blockEntityListField == null) return null;
        // Any failure reading the field, including a value that is not a List, yields null, and
        // that level is skipped.
        try { return (List<?>) blockEntityListField.get(level); } catch (Throwable t) { return null; }
    }

    /**
     * Walks from clazz up through each superclass and returns the first declared field matching
     * any of the names, trying the names in the given order within each class. Returns null when
     * none match.
     */
    private static Field findField(Class<?> clazz, String... names) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (String name : names) {
                try { return c.getDeclaredField(name); } catch (NoSuchFieldException ignored) {}
            }
        }
        return null;
    }

    /**
     * Same walk as findField, but for methods taking exactly one parameter of paramType; an
     * overload with other parameters is not matched.
     */
    private static Method findMethod(Class<?> clazz, Class<?> paramType, String... names) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (String name : names) {
                try { return c.getDeclaredMethod(name, paramType); } catch (NoSuchMethodException ignored) {}
            }
        }
        return null;
    }
}
