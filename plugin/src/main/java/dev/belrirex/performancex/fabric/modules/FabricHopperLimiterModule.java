/*
 * Slows hopper block entities by scanning every level's block-entity list about once per second
 * and forcing a transfer cooldown on hoppers seen again within a short window. onEnable reads
 * config and resolves the reflective handles, and it schedules sweep only when both the list field
 * and the cooldown setter were found. sweep asks the monitor module about lag to pick the
 * interval, counts hoppers per chunk, and records first sightings in lastSeen, which later sweeps
 * read and prune. onDisable cancels the task, clears lastSeen and drops the ready flag so the next
 * enable resolves reflection again.
 */
package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricMinecraft;
import dev.belrirex.performancex.fabric.FabricScheduler;
import dev.belrirex.performancex.fabric.FabricServerHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Throttles {@code HopperBlockEntity} transfers by resetting their cooldowns
 * when a hopper is seen again within the transfer interval. Uses reflection
 * so there is no hard compile dependency on net.minecraft.
 */
public final class FabricHopperLimiterModule extends FabricAbstractModule {

    /**
     * Queried each sweep through isLagging to choose between the normal and the lag interval.
     */
    private final FabricPerformanceMonitorModule monitor;

    /**
     * Both intervals are in ticks and double as the cooldown value handed to the hopper; sweep
     * converts the chosen one to milliseconds at 50 ms per tick.
     */
    private int transferIntervalTicks;
    private int lagTransferIntervalTicks;
    private int maxHoppersPerChunk;
    private boolean lagAware;
    private double lagTpsThreshold;
    private List<String> disabledDimensions;
    private volatile boolean lagThrottleActive = false;

    /** Tracks last-seen wall-clock time (ms) per hopper block-pos long hash, mixed with its dimension. */
    private final ConcurrentHashMap<Long, Long> lastSeen = new ConcurrentHashMap<>();

    private TaskHandle sweepTask = TaskHandle.NOOP;

    // Cached reflection objects resolved at init
    private Class<?> hopperClass;
    private Method getBlockEntityList;
    private Method getBlockPos;          // BlockEntity#getBlockPos
    private Method getX, getZ;           // BlockPos#getX / getZ
    private Method asLong;               // BlockPos#asLong
    private Method setCooldown;          // HopperBlockEntity#setCooldown / setTransferCooldown
    private Field  blockEntityListField; // level.blockEntityList
    /**
     * Set only by resolveReflection when both the list field and the cooldown setter resolved;
     * sweep relies on those handles being non-null.
     */
    private boolean reflectionReady = false;

    public FabricHopperLimiterModule(FabricScheduler scheduler, FabricConfig config,
                                   FabricPerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id() { return "hopper-limiter"; }
    @Override public String displayName() { return "Hopper Limiter (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        transferIntervalTicks    = cfg.getInt("transfer_interval_ticks", 8);
        lagTransferIntervalTicks = cfg.getInt("lag_transfer_interval_ticks", 16);
        maxHoppersPerChunk       = cfg.getInt("max_hoppers_per_chunk", 64);
        lagAware                 = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold          = cfg.getDouble("lag_tps_threshold", 15.0);
        disabledDimensions       = cfg.getStringList("disabled_dimensions");
        resolveReflection();
        if (!reflectionReady) {
            LOGGER.warning("[hopper-limiter] Reflection unavailable — module disabled.");
            return;
        }

        // First run after 20 ticks, then every 20 ticks, so sweeps of the same hopper are about
        // 1000 ms apart at full speed, the same 1000 ms that the gate window in sweep adds.
        sweepTask = scheduler.repeatGlobal(20L, 20L, this::sweep);
    }

    @Override
    protected void onDisable() {
        sweepTask.cancel(); sweepTask = TaskHandle.NOOP;
        lastSeen.clear();
        reflectionReady = false;
    }

    /* ----------------------------- init reflection ---------------------------- */

    private void resolveReflection() {
        try {
            hopperClass = Class.forName("net.minecraft.world.level.block.entity.HopperBlockEntity");
            Class<?> beCls = Class.forName("net.minecraft.world.level.block.entity.BlockEntity");
            Class<?> bpCls = Class.forName("net.minecraft.core.BlockPos");
            Class<?> levelCls = Class.forName("net.minecraft.world.level.Level");

            // getMethod throws NoSuchMethodException for a missing public method, which lands in
            // the catch and leaves reflectionReady false.
            getBlockPos = beCls.getMethod("getBlockPos");
            getX = bpCls.getMethod("getX");
            getZ = bpCls.getMethod("getZ");
            asLong = bpCls.getMethod("asLong");

            // Level#blockEntityList, searched up the class hierarchy
            blockEntityListField = findField(levelCls, "blockEntityList");
            // getDeclaredField may return a non-public field, so access is opened here before
            // sweep reads it.
            if (blockEntityListField != null) blockEntityListField.setAccessible(true);

            // Try setCooldown then setTransferCooldown
            setCooldown = findMethod(hopperClass, int.class, "setCooldown", "setTransferCooldown");
            if (setCooldown != null) setCooldown.setAccessible(true);

            reflectionReady = (blockEntityListField != null && setCooldown != null);
        } catch (Throwable t) {
            LOGGER.warning("[hopper-limiter] Reflection init failed: " + t.getMessage());
        }
    }

    /* ------------------------------- sweep tick ------------------------------- */

    private void sweep() {
        Object server = FabricServerHolder.get();
        if (server == null) return;

        // With lag_aware off the monitor is never consulted and the normal interval always
        // applies.
        boolean lagging = lagAware && monitor.isLagging(lagTpsThreshold);
        int interval    = lagging ? lagTransferIntervalTicks : transferIntervalTicks;
        // Example: the default 8 ticks gives 400 ms, and the lag default of 16 gives 800 ms.
        long intervalMs = (long) interval * 50L; // ticks→ms

        long now = System.currentTimeMillis();

        for (Object level : FabricMinecraft.getAllLevels(server)) {
            if (disabledDimensions.contains(FabricMinecraft.getDimensionId(level))) continue;

            List<?> beList = getBlockEntityList(level);
            if (beList == null) continue;

            // Snapshot the list before iterating
            Object[] snapshot;
            // Working on a copy keeps later changes to the live list out of this loop; if copying
            // fails the level is skipped for this sweep.
            try { snapshot = beList.toArray(); } catch (Throwable t) { continue; }

            // Count hoppers per chunk
            ConcurrentHashMap<Long, Integer> chunkCounts = new ConcurrentHashMap<>();

            for (Object be : snapshot) {
                if (!hopperClass.isInstance(be)) continue;

                // Check chunk density
                Object pos = invoke(getBlockPos, be);
                if (pos == null) continue;
                int bx = intInvoke(getX, pos, 0);
                int bz = intInvoke(getZ, pos, 0);
                // Shifting right by 4 divides by 16 with flooring, so block x = -1 maps to chunk
                // -1, not 0.
                long chunkKey = FabricMinecraft.chunkKey(bx >> 4, bz >> 4);
                int cnt = chunkCounts.merge(chunkKey, 1, Integer::sum);
                // Hoppers past the first maxHoppersPerChunk in a chunk, in list order, bypass the
                // interval gate and are never recorded; with the default 64, the 65th hopper found
                // in a chunk is passed over.
                if (cnt > maxHoppersPerChunk) continue;

                // Interval gate
                long posKey = longInvoke(asLong, pos, 0L) ^ ((long) FabricMinecraft.getDimensionId(level).hashCode() << 32);
                // A failed asLong call yields 0, so every such hopper in a dimension shares one key.
                Long lastT = lastSeen.get(posKey);
                // The window is the interval plus 1000 ms. Example at 8 ticks: a hopper recorded
                // at 0 ms is seen again at about 1000 ms, under 1400, so its cooldown is set to 8;
                // at about 2000 ms it is past 1400 and is recorded afresh, so throttling
                // alternates from sweep to sweep.
                if (lastT != null && (now - lastT) < intervalMs + 20L * 50L) {
                    // Throttle: reset cooldown to interval ticks
                    try { setCooldown.invoke(be, interval); } catch (Throwable ignored) {}
                } else {
                    // Throttled sightings leave the timestamp unchanged, which is what lets the
                    // window run out.
                    lastSeen.put(posKey, now);
                }
            }
        }

        // Prune stale entries
        long pruneThreshold = now - intervalMs * 4;
        // Entries older than four intervals are dropped, e.g. older than 1600 ms at 8 ticks, so
        // keys of hoppers that are gone do not pile up.
        lastSeen.entrySet().removeIf(e -> e.getValue() < pruneThreshold);
    }

    /**
     * Returns null when the field is missing, the read fails or the value is not a List, and sweep
     * then skips that level.
     */
    private List<?> getBlockEntityList(Object level) {
        if (blockEntityListField == null) return null;
        try { return (List<?>) blockEntityListField.get(level); }
        catch (Throwable t) { return null; }
    }

    /**
     * Turns a missing handle or any failure into null, so callers only need a null check.
     */
    private Object invoke(Method m, Object obj, Object... args) {
        if (m == null) return null;
        try { return m.invoke(obj, args); } catch (Throwable t) { return null; }
    }
    private int intInvoke(Method m, Object obj, int def) {
        if (m == null) return def;
        try { return (int) m.invoke(obj); } catch (Throwable t) { return def; }
    }
    private long longInvoke(Method m, Object obj, long def) {
        if (m == null) return def;
        try { return (long) m.invoke(obj); } catch (Throwable t) { return def; }
    }

    /* ------------------------------ statics --------------------------------- */

    private static Field findField(Class<?> clazz, String name) {
        // Walks up through superclasses because getDeclaredField only sees fields declared on that
        // exact class; returns null if no class in the chain declares the name.
        Class<?> c = clazz;
        while (c != null) {
            try { return c.getDeclaredField(name); } catch (NoSuchFieldException ignored) {}
            c = c.getSuperclass();
        }
        return null;
    }

    private static Method findMethod(Class<?> clazz, Class<?> paramType, String... names) {
        Class<?> c = clazz;
        // At each class every name is tried in order before moving to the superclass, so a
        // subclass's setTransferCooldown wins over a superclass's setCooldown; only
        // single-parameter methods taking paramType match.
        while (c != null) {
            for (String name : names) {
                try { return c.getDeclaredMethod(name, paramType); }
                catch (NoSuchMethodException ignored) {}
            }
            c = c.getSuperclass();
        }
        return null;
    }
}
