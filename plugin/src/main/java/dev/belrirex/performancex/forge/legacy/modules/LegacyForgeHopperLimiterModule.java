/*
 * Throttles hoppers by reading each server level's block entity list through reflection and
 * calling a cooldown setter on each hopper it finds. A global sweep runs once per second. Each
 * hopper's first sighting only records a timestamp in lastSeen. A hopper seen again within the
 * window has its cooldown set to the normal interval, or to the longer lag interval when the
 * server is judged to be lagging. Hoppers past the per-chunk limit are skipped, and stale
 * timestamps are pruned at the end of each sweep.
 */
package dev.belrirex.performancex.forge.legacy.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.legacy.LegacyForgeAbstractModule;
import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.LegacyForgeScheduler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Hopper Limiter (Forge Legacy).
 * Uses reflection to read the level's block entity list and call setCooldown
 * on HopperBlockEntity instances, using a longer cooldown while the server lags.
 */
public final class LegacyForgeHopperLimiterModule extends LegacyForgeAbstractModule {

    /**
     * Cooldown in ticks applied while not lagging; 8 by default, which the sweep turns into 400
     * ms.
     */
    private int transferIntervalTicks;
    private int lagTransferIntervalTicks;
    /**
     * Counted per level during each sweep; hoppers past this count in a chunk are neither
     * throttled nor recorded.
     */
    private int maxHoppersPerChunk;
    private boolean lagAware;
    private double lagTpsThreshold;
    private List<String> disabledWorlds;

    /**
     * Set only through enableLagThrottle and disableLagThrottle; when true it forces the lag
     * interval even if lag_aware is off, and volatile lets the sweep thread see the change.
     */
    private volatile boolean lagThrottleActive = false;

    private final LegacyForgePerformanceMonitorModule monitor;
    /**
     * Keyed by BlockPos.asLong mixed with the dimension. The value is the wall-clock millisecond
     * time at which a hopper's current window began.
     */
    private final ConcurrentHashMap<Long, Long> lastSeen = new ConcurrentHashMap<Long, Long>();

    /**
     * Starts as NOOP so onDisable can cancel it even if onEnable never scheduled anything.
     */
    private TaskHandle sweepTask = TaskHandle.NOOP;

    private Field blockEntityListField;
    private Method setCooldownMethod;

    public LegacyForgeHopperLimiterModule(LegacyForgeScheduler scheduler, LegacyForgeConfig config,
                                          LegacyForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "hopper-limiter"; }
    @Override public String displayName() { return "Hopper Limiter (Legacy Forge)"; }

    @Override
    protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig("hopper-limiter");
        transferIntervalTicks = cfg.getInt("transfer_interval_ticks", 8);
        lagTransferIntervalTicks = cfg.getInt("lag_aware.transfer_interval_ticks", 16);
        maxHoppersPerChunk = cfg.getInt("max_hoppers_per_chunk", 64);
        lagAware = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold = cfg.getDouble("lag_aware.tps_threshold", 15.0);
        disabledWorlds = cfg.getStringList("disabled_worlds");

        // A null result leaves the field unset, and sweep then returns at once, so the module does
        // nothing on such a runtime.
        blockEntityListField = findField(Level.class, "blockEntityList");
        if (blockEntityListField != null) blockEntityListField.setAccessible(true);

        // Either name is accepted, looked up with a single int parameter; the first declared match
        // found up the class chain is used.
        setCooldownMethod = findMethod(HopperBlockEntity.class,
                new Class<?>[]{int.class}, "setCooldown", "setTransferCooldown");
        if (setCooldownMethod != null) setCooldownMethod.setAccessible(true);

        // First run after 20 ticks and then every 20 ticks; the sweep window below relies on this
        // 20-tick period.
        sweepTask = scheduler.repeatGlobal(20, 20, this::sweep);
    }

    @Override
    protected void onDisable() {
        // Timestamps and reflection handles are dropped so a later onEnable starts fresh and looks
        // them up again.
        sweepTask.cancel();
        sweepTask = TaskHandle.NOOP;
        lastSeen.clear();
        blockEntityListField = null;
        setCooldownMethod = null;
    }

    public void enableLagThrottle()  { lagThrottleActive = true; }
    public void disableLagThrottle() { lagThrottleActive = false; }

    private void sweep() {
        if (blockEntityListField == null || setCooldownMethod == null) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // With the default threshold of 15.0 and lag_aware on, a lagging monitor switches the
        // interval from 8 to 16 ticks, or from 400 ms to 800 ms.
        boolean lagging = lagThrottleActive || (lagAware && monitor != null && monitor.isLagging(lagTpsThreshold));
        int interval = lagging ? lagTransferIntervalTicks : transferIntervalTicks;
        long intervalMs = (long) interval * 50L;
        long now = System.currentTimeMillis();

        for (ServerLevel level : server.getAllLevels()) {
            String dim = getDimensionId(level);
            if (disabledWorlds.contains(dim)) continue;

            List<?> beList = getBlockEntityList(level);
            if (beList == null) continue;

            Object[] snapshot;
            // The loop runs over an array copy, not the live list; if copying throws, that level
            // is skipped for this sweep.
            try { snapshot = beList.toArray(); } catch (Throwable t) { continue; }

            // Rebuilt for each level, so a chunk key needs no dimension part.
            ConcurrentHashMap<Long, Integer> chunkCounts = new ConcurrentHashMap<Long, Integer>();
            for (Object obj : snapshot) {
                if (!(obj instanceof HopperBlockEntity)) continue;
                HopperBlockEntity hopper = (HopperBlockEntity) obj;
                BlockPos pos = hopper.getBlockPos();

                // Pack chunk X into the high and chunk Z into the low 32 bits
                long chunkKey = ((long)(pos.getX() >> 4)) << 32 | ((pos.getZ() >> 4) & 0xFFFFFFFFL);
                int cnt = chunkCounts.merge(chunkKey, 1, Integer::sum);
                if (cnt > maxHoppersPerChunk) continue;

                // The dimension's hash is XORed into the high bits so the same position in two
                // dimensions usually maps to different keys.
                long posKey = pos.asLong() ^ ((long) dim.hashCode() << 32);
                Long lastT = lastSeen.get(posKey);
                // The timestamp is not refreshed when a cooldown is set, so the window runs from
                // the recorded time.
                // The window is widened by one sweep period (20 ticks) so a hopper seen on the
                // next sweep still falls inside it.
                if (lastT != null && (now - lastT) < intervalMs + 20L * 50L) {
                    // Failures from the reflective call are swallowed so one hopper cannot stop
                    // the sweep.
                    try { setCooldownMethod.invoke(hopper, interval); } catch (Throwable ignored) {}
                } else {
                    // A first sighting, or one past the window, starts a new window; with the
                    // default 400 ms interval, a later sighting within 1400 ms of it gets a
                    // cooldown.
                    lastSeen.put(posKey, now);
                }
            }
        }

        // Entries older than four intervals are dropped; at 400 ms that is anything recorded more
        // than 1600 ms ago.
        long pruneThreshold = now - (intervalMs * 4L);
        lastSeen.entrySet().removeIf(entry -> entry.getValue() < pruneThreshold);
    }

    private List<?> getBlockEntityList(ServerLevel level) {
        if (blockEntityListField == null) return null;
        // Returns null if reading the field or casting it fails, and sweep then skips that level.
        try { return (List<?>) blockEntityListField.get(level); }
        catch (Throwable ignored) { return null; }
    }

    /**
     * Walks from clazz up to Object, trying every name at each level, and returns the first
     * declared field found, or null.
     */
    private static Field findField(Class<?> clazz, String... names) {
        while (clazz != null) {
            for (String name : names) {
                try { return clazz.getDeclaredField(name); } catch (NoSuchFieldException ignored) {}
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    /**
     * Same search as findField, but for declared methods matching params exactly.
     */
    private static Method findMethod(Class<?> clazz, Class<?>[] params, String... names) {
        while (clazz != null) {
            for (String name : names) {
                try { return clazz.getDeclaredMethod(name, params); } catch (NoSuchMethodException ignored) {}
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }
}
