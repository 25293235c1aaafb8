/*
 * Adapts the Folia global, region, async and entity schedulers to PlatformScheduler by calling
 * them through reflection. The constructor fetches the three scheduler objects from Bukkit and
 * resolves every method it will later call, so construction either succeeds completely or throws.
 * Each scheduling method turns the Runnable into a Consumer, invokes the cached method, and passes
 * the returned task object to wrap, which records it in a weak set and returns a TaskHandle. Any
 * failure is logged as a warning and yields TaskHandle.NOOP. cancelAll cancels every recorded
 * task, then asks the global scheduler to cancel the plugin's tasks.
 */
package dev.belrirex.performancex.core.scheduler;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * Folia implementation. Uses reflection so the class loads on any platform; the
 * schedulers are only touched when {@link #FoliaPlatformScheduler(Plugin)} is
 * invoked. The reflected methods are looked up once in the constructor and cached.
 */
public final class FoliaPlatformScheduler implements PlatformScheduler {
    private final Plugin plugin;
    private final Object globalScheduler;
    private final Object regionScheduler;
    private final Object asyncScheduler;

    private final java.lang.reflect.Method globalRun;
    private final java.lang.reflect.Method globalRunDelayed;
    private final java.lang.reflect.Method globalRunAtFixedRate;

    private final java.lang.reflect.Method regionRun;
    private final java.lang.reflect.Method regionRunDelayed;
    private final java.lang.reflect.Method regionRunAtFixedRate;

    private final java.lang.reflect.Method asyncRunNow;
    private final java.lang.reflect.Method asyncRunDelayed;
    private final java.lang.reflect.Method asyncRunAtFixedRate;

    private final java.lang.reflect.Method entityGetScheduler;
    private final java.lang.reflect.Method entitySchedulerRun;
    private final java.lang.reflect.Method entitySchedulerRunDelayed;
    private final java.lang.reflect.Method entitySchedulerRunAtFixedRate;

    private final java.lang.reflect.Method scheduledTaskCancel;
    private final java.lang.reflect.Method scheduledTaskIsCancelled;

    /**
     * Weak-keyed set of the task objects Folia returned; an entry disappears once nothing else
     * references the task, so finished tasks do not pile up here. WeakHashMap is not thread-safe,
     * so every access synchronizes on the set itself.
     */
    private final java.util.Set<Object> tracked =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /**
     * Methods are looked up on the runtime classes of the scheduler instances. On a platform
     * without these Bukkit methods or the Paper scheduler classes, getMethod or Class.forName
     * throws, and SchedulerFactory catches that to fall back to Bukkit.
     */
    public FoliaPlatformScheduler(Plugin plugin) throws Exception {
        this.plugin = plugin;
        Class<?> bukkit = Bukkit.class;
        this.globalScheduler = bukkit.getMethod("getGlobalRegionScheduler").invoke(null);
        this.regionScheduler = bukkit.getMethod("getRegionScheduler").invoke(null);
        this.asyncScheduler = bukkit.getMethod("getAsyncScheduler").invoke(null);

        Class<?> globalCls = globalScheduler.getClass();
        this.globalRun = globalCls.getMethod("run", Plugin.class, Consumer.class);
        this.globalRunDelayed = globalCls.getMethod("runDelayed", Plugin.class, Consumer.class, long.class);
        this.globalRunAtFixedRate = globalCls.getMethod("runAtFixedRate", Plugin.class, Consumer.class, long.class, long.class);

        Class<?> regionCls = regionScheduler.getClass();
        // Region methods take a world plus chunk coordinates as ints, which the callers below
        // derive from block coordinates.
        this.regionRun = regionCls.getMethod("run", Plugin.class, org.bukkit.World.class, int.class, int.class, Consumer.class);
        this.regionRunDelayed = regionCls.getMethod("runDelayed", Plugin.class, org.bukkit.World.class, int.class, int.class, Consumer.class, long.class);
        this.regionRunAtFixedRate = regionCls.getMethod("runAtFixedRate", Plugin.class, org.bukkit.World.class, int.class, int.class, Consumer.class, long.class, long.class);

        Class<?> asyncCls = asyncScheduler.getClass();
        this.asyncRunNow = asyncCls.getMethod("runNow", Plugin.class, Consumer.class);
        this.asyncRunDelayed = asyncCls.getMethod("runDelayed", Plugin.class, Consumer.class, long.class, TimeUnit.class);
        this.asyncRunAtFixedRate = asyncCls.getMethod("runAtFixedRate", Plugin.class, Consumer.class, long.class, long.class, TimeUnit.class);

        this.entityGetScheduler = Entity.class.getMethod("getScheduler");
        // Loaded by name so this class compiles and loads without Paper's scheduler types. Its run
        // methods take an extra Runnable that Folia runs instead of the task if the entity is
        // retired first.
        Class<?> entitySchedCls = Class.forName("io.papermc.paper.threadedregions.scheduler.EntityScheduler");
        this.entitySchedulerRun = entitySchedCls.getMethod("run", Plugin.class, Consumer.class, Runnable.class);
        this.entitySchedulerRunDelayed = entitySchedCls.getMethod("runDelayed", Plugin.class, Consumer.class, Runnable.class, long.class);
        this.entitySchedulerRunAtFixedRate = entitySchedCls.getMethod("runAtFixedRate", Plugin.class, Consumer.class, Runnable.class, long.class, long.class);

        Class<?> scheduledTaskCls = Class.forName("io.papermc.paper.threadedregions.scheduler.ScheduledTask");
        this.scheduledTaskCancel = scheduledTaskCls.getMethod("cancel");
        this.scheduledTaskIsCancelled = scheduledTaskCls.getMethod("isCancelled");
    }

    /**
     * A null task object returns NOOP and is not tracked. isCancelled reports true when the
     * reflective call fails, so a broken handle reads as finished rather than live.
     */
    private TaskHandle wrap(Object scheduledTask) {
        if (scheduledTask == null) return TaskHandle.NOOP;
        synchronized (tracked) { tracked.add(scheduledTask); }
        return new TaskHandle() {
            public void cancel() {
                try { scheduledTaskCancel.invoke(scheduledTask); } catch (Throwable ignored) {}
            }

            public boolean isCancelled() {
                try {
                    Object r = scheduledTaskIsCancelled.invoke(scheduledTask);
                    return r instanceof Boolean b && b;
                } catch (Throwable t) {
                    return true;
                }
            }
        };
    }

    /**
     * Folia passes the scheduled task to the consumer, and this adapter drops it. A task therefore
     * cannot cancel itself through that argument and must use the returned TaskHandle instead.
     */
    private static Consumer<Object> consumerOf(Runnable r) {
        return new Consumer<Object>() {
            public void accept(Object o) { r.run(); }
        };
    }

    public TaskHandle runGlobal(Runnable task) {
        try {
            return wrap(globalRun.invoke(globalScheduler, plugin, consumerOf(task)));
        } catch (Throwable t) {
            plugin.getLogger().warning("Folia runGlobal failed: " + t);
            return TaskHandle.NOOP;
        }
    }

    public TaskHandle runAsync(Runnable task) {
        try {
            return wrap(asyncRunNow.invoke(asyncScheduler, plugin, consumerOf(task)));
        } catch (Throwable t) {
            plugin.getLogger().warning("Folia runAsync failed: " + t);
            return TaskHandle.NOOP;
        }
    }

    /**
     * Shifting block coordinates right by 4 gives the chunk index. For example, block x 37 becomes
     * chunk 2, and block x -1 becomes chunk -1 because the arithmetic shift floors negatives,
     * where dividing by 16 would give 0.
     */
    public TaskHandle runAtRegion(Location loc, Runnable task) {
        try {
            return wrap(regionRun.invoke(regionScheduler, plugin,
                    loc.getWorld(), loc.getBlockX() >> 4, loc.getBlockZ() >> 4, consumerOf(task)));
        } catch (Throwable t) {
            plugin.getLogger().warning("Folia runAtRegion failed: " + t);
            return TaskHandle.NOOP;
        }
    }

    public TaskHandle runAtEntity(Entity entity, Runnable task) {
        return runAtEntity(entity, task, null);
    }

    /**
     * retired is passed to Folia unchanged; with null, nothing runs if the entity is removed
     * before the task executes.
     */
    public TaskHandle runAtEntity(Entity entity, Runnable task, Runnable retired) {
        try {
            Object sched = entityGetScheduler.invoke(entity);
            return wrap(entitySchedulerRun.invoke(sched, plugin, consumerOf(task), retired));
        } catch (Throwable t) {
            plugin.getLogger().warning("Folia runAtEntity failed: " + t);
            return TaskHandle.NOOP;
        }
    }

    /**
     * Delay and period are clamped to at least 1 tick, so a delay of 0 becomes 1 and the first run
     * happens one tick later rather than immediately.
     */
    public TaskHandle repeatGlobal(long delay, long period, Runnable task) {
        try {
            return wrap(globalRunAtFixedRate.invoke(globalScheduler, plugin, consumerOf(task),
                    Math.max(1, delay), Math.max(1, period)));
        } catch (Throwable t) {
            plugin.getLogger().warning("Folia repeatGlobal failed: " + t);
            return TaskHandle.NOOP;
        }
    }

    public TaskHandle repeatAsync(long delay, long period, Runnable task) {
        try {
            // The async scheduler works in wall-clock time, so ticks are converted at 50 ms each
            // (20 per second). For example, delay 0 and period 20 become 50 ms and 1000 ms.
            long delayMs = Math.max(1, delay) * 50L;
            long periodMs = Math.max(1, period) * 50L;
            return wrap(asyncRunAtFixedRate.invoke(asyncScheduler, plugin, consumerOf(task),
                    delayMs, periodMs, TimeUnit.MILLISECONDS));
        } catch (Throwable t) {
            plugin.getLogger().warning("Folia repeatAsync failed: " + t);
            return TaskHandle.NOOP;
        }
    }

    /**
     * Uses the same chunk shift as runAtRegion and the same at-least-one-tick clamping as
     * repeatGlobal.
     */
    public TaskHandle repeatAtRegion(Location loc, long delay, long period, Runnable task) {
        try {
            return wrap(regionRunAtFixedRate.invoke(regionScheduler, plugin,
                    loc.getWorld(), loc.getBlockX() >> 4, loc.getBlockZ() >> 4, consumerOf(task),
                    Math.max(1, delay), Math.max(1, period)));
        } catch (Throwable t) {
            plugin.getLogger().warning("Folia repeatAtRegion failed: " + t);
            return TaskHandle.NOOP;
        }
    }

    /**
     * Passes null as the retired callback, so nothing extra runs when the entity is removed.
     */
    public TaskHandle repeatAtEntity(Entity entity, long delay, long period, Runnable task) {
        try {
            Object sched = entityGetScheduler.invoke(entity);
            return wrap(entitySchedulerRunAtFixedRate.invoke(sched, plugin, consumerOf(task),
                    null, Math.max(1, delay), Math.max(1, period)));
        } catch (Throwable t) {
            plugin.getLogger().warning("Folia repeatAtEntity failed: " + t);
            return TaskHandle.NOOP;
        }
    }

    /**
     * Replaces the interface's repeat-then-cancel default with Folia's native one-shot delayed
     * run; the delay is still clamped to 1 tick.
     */
    public TaskHandle runLaterGlobal(long delayTicks, Runnable task) {
        try {
            return wrap(globalRunDelayed.invoke(globalScheduler, plugin, consumerOf(task), Math.max(1, delayTicks)));
        } catch (Throwable t) {
            plugin.getLogger().warning("Folia runLaterGlobal failed: " + t);
            return TaskHandle.NOOP;
        }
    }

    /**
     * Tracked tasks are cancelled and the set is cleared under the lock, and a failure on one task
     * does not stop the rest. cancelTasks is then looked up at call time rather than cached, and
     * any error from it is ignored.
     */
    public void cancelAll() {
        synchronized (tracked) {
            for (Object t : tracked) {
                try { scheduledTaskCancel.invoke(t); } catch (Throwable ignored) {}
            }
            tracked.clear();
        }
        try {
            var m = globalScheduler.getClass().getMethod("cancelTasks", Plugin.class);
            m.invoke(globalScheduler, plugin);
        } catch (Throwable ignored) {}
    }
}
