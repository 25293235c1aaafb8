/*
 * Trims each level's pending block-event list every server tick, and also its scheduled block-tick
 * queue when the needed members resolve. onEnable reads the normal and lag limits and resolves
 * fields and methods by reflection. It schedules trim on the global thread only if the
 * block-events field was found. onDisable cancels the task. trim picks one pair of limits per tick
 * from the monitor's one-minute TPS and applies it to every level.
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
import java.util.TreeSet;

/**
 * Fabric Redstone Limiter.
 *
 * <p>Caps {@code ServerLevel.blockEvents} (pending block-events per tick) and
 * optionally {@code ServerLevel.blockTicks} (scheduled block tick queue).</p>
 *
 * <p>A periodic high-frequency trimming tick runs on the global thread and caps both
 * queues. The fields are accessed via reflection.</p>
 */
public final class FabricRedstoneLimiterModule extends FabricAbstractModule {

    private final FabricPerformanceMonitorModule monitor;

    private int maxBlockEvents;
    private int lagMaxBlockEvents;
    private int maxBlockTicks;
    private int lagMaxBlockTicks;
    private boolean lagAware;
    private double lagTpsThreshold;

    /** Cached from reflection — ServerLevel.blockEvents field. */
    private Field  blockEventsField;
    /**
     * Block-tick trimming is optional: when blockTicksField or blockTicksCount is null, only block
     * events are trimmed, and a null blockTicksQueue also skips the removal.
     */
    private Field  blockTicksField;
    private Method blockTicksCount;    // LevelTicks#count()
    private Field  blockTicksQueue;    // LevelTicks#queue (TreeSet)
    private boolean reflectionReady = false;

    private TaskHandle trimTask = TaskHandle.NOOP;

    public FabricRedstoneLimiterModule(FabricScheduler scheduler, FabricConfig config,
                                  FabricPerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "redstone-limiter"; }
    @Override public String displayName() { return "Redstone Limiter (Fabric)"; }

    @Override
    protected void onEnable() {
        FabricConfig cfg = moduleConfig();
        maxBlockEvents    = cfg.getInt("max_block_events_per_tick", 256);
        lagMaxBlockEvents = cfg.getInt("lag_max_block_events_per_tick", 64);
        maxBlockTicks     = cfg.getInt("max_pending_block_ticks", 16_000);
        lagMaxBlockTicks  = cfg.getInt("lag_max_pending_block_ticks", 4_000);
        lagAware          = cfg.getBoolean("lag_aware", true);
        lagTpsThreshold   = cfg.getDouble("lag_tps_threshold", 15.0);

        resolveReflection();
        if (!reflectionReady) {
            LOGGER.warning("[redstone-limiter] blockEvents field unavailable — module disabled.");
            return;
        }
        // Run every tick — intentionally high-frequency
        trimTask = scheduler.repeatGlobal(1L, 1L, this::trim);
    }

    @Override
    protected void onDisable() {
        trimTask.cancel();
        trimTask = TaskHandle.NOOP;
    }

    private void trim() {
        Object server = FabricServerHolder.get();
        if (server == null) return;

        // Lag limits apply only when lag_aware is on and the monitor module is enabled. With
        // threshold 15 and a tps1m of 12, events are capped at 64 and block ticks at 4000 by
        // default.
        boolean lagging = lagAware && monitor.isEnabled() && monitor.tps1m() < lagTpsThreshold;
        int evLimit   = lagging ? lagMaxBlockEvents : maxBlockEvents;
        int tickLimit = lagging ? lagMaxBlockTicks  : maxBlockTicks;

        for (Object level : FabricMinecraft.getAllLevels(server)) {
            // Trim blockEvents list
            try {
                @SuppressWarnings("unchecked")
                List<Object> events = (List<Object>) blockEventsField.get(level);
                // With a limit of 256 and 300 queued, this removes the last 44 entries, one remove
                // call each.
                if (events != null && events.size() > evLimit) {
                    // Remove from end (newest) so the oldest entries are processed first
                    while (events.size() > evLimit) events.remove(events.size() - 1);
                }
            } catch (Throwable ignored) {}

            // Trim block ticks queue
            if (blockTicksField != null && blockTicksCount != null) {
                // Failures are swallowed per level, so one level that throws does not stop
                // trimming of the levels after it.
                try {
                    Object ticks = blockTicksField.get(level);
                    // A null tick container skips the rest of this level; its block events were
                    // already trimmed above.
                    if (ticks == null) continue;
                    int count = (int) blockTicksCount.invoke(ticks);
                    if (count > tickLimit && blockTicksQueue != null) {
                        @SuppressWarnings("unchecked")
                        TreeSet<Object> queue = (TreeSet<Object>) blockTicksQueue.get(ticks);
                        if (queue != null) {
                            // The excess comes from count(), but removal draws from queue. With
                            // count 5000 and limit 4000, up to 1000 entries are polled, stopping
                            // early if the queue empties first.
                            int toRemove = count - tickLimit;
                            for (int i = 0; i < toRemove && !queue.isEmpty(); i++) {
                                // pollFirst removes the lowest entry under the TreeSet's own
                                // ordering.
                                queue.pollFirst();
                            }
                        }
                    }
                } catch (Throwable ignored) {}
            }
        }
    }

    private void resolveReflection() {
        try {
            Class<?> levelCls = Class.forName("net.minecraft.server.level.ServerLevel");
            blockEventsField = findField(levelCls, "blockEvents");
            if (blockEventsField != null) blockEventsField.setAccessible(true);

            blockTicksField = findField(levelCls, "blockTicks");
            if (blockTicksField != null) {
                blockTicksField.setAccessible(true);
                // LevelTicks class
                try {
                    Class<?> ltCls = Class.forName("net.minecraft.world.ticks.LevelTicks");
                    blockTicksCount = ltCls.getMethod("count");
                    blockTicksQueue = findField(ltCls, "queue");
                    if (blockTicksQueue != null) blockTicksQueue.setAccessible(true);
                } catch (Throwable ignored) {}
            }
            // Only the block-events field decides readiness; the block-tick members can fail
            // individually and leave their fields null.
            reflectionReady = blockEventsField != null;
        } catch (Throwable t) {
            LOGGER.warning("[redstone-limiter] Reflection init failed: " + t.getMessage());
        }
    }

    private static Field findField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            // Searches declared fields up the class hierarchy, including non-public ones, and
            // returns the first match or null.
            try { return c.getDeclaredField(name); } catch (NoSuchFieldException ignored) {}
        }
        return null;
    }
}
