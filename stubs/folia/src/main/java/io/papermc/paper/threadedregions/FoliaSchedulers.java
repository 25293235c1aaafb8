// Stand-in for the Folia server API (not the real product), written from the plug-in's callers.
package io.papermc.paper.threadedregions;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.scheduler.CraftScheduler;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The Folia schedulers of this one-region server: global, region and entity tasks run on the tick
 * loop, async tasks on the pool (their times counted in 50 ms ticks). Reached from Bukkit.get*Scheduler()
 * and Entity.getScheduler().
 */
public final class FoliaSchedulers {
    private static final Global GLOBAL = new Global();
    private static final Region REGION = new Region();
    private static final Async ASYNC = new Async();

    private FoliaSchedulers() {}

    public static Object get(String kind) {
        switch (kind) {
            case "GlobalRegionScheduler": return GLOBAL;
            case "RegionScheduler": return REGION;
            case "AsyncScheduler": return ASYNC;
            default: throw new IllegalArgumentException(kind);
        }
    }

    public static EntitySchedulerImpl entity(Entity entity) { return new EntitySchedulerImpl(entity); }

    /** A task handed to the server's task queue. */
    public static final class Task implements ScheduledTask {
        private final Plugin plugin;
        private final boolean repeating;
        private volatile BukkitTask handle;
        private volatile boolean cancelled;
        private volatile boolean executed;

        Task(Plugin plugin, boolean repeating) { this.plugin = plugin; this.repeating = repeating; }

        @Override public Plugin getOwningPlugin() { return plugin; }
        @Override public boolean isRepeatingTask() { return repeating; }

        /**
         * A task cancelled while its own body runs gets CANCELLED_BY_CALLER here, where Folia
         * answers RUNNING; NEXT_RUNS_CANCELLED_ALREADY is never returned.
         */
        @Override public CancelledState cancel() {
            if (cancelled) return CancelledState.CANCELLED_ALREADY;
            if (executed && !repeating) return CancelledState.ALREADY_EXECUTED;
            cancelled = true;
            if (handle != null) handle.cancel();
            return repeating ? CancelledState.NEXT_RUNS_CANCELLED : CancelledState.CANCELLED_BY_CALLER;
        }

        @Override public boolean isCancelled() { return cancelled; }

        Runnable body(Consumer<ScheduledTask> task) {
            return () -> {
                if (cancelled) return;
                executed = true;
                task.accept(this);
            };
        }
    }

    private static final List<Task> ALL = new ArrayList<>();

    private static Task sync(Plugin plugin, Consumer<ScheduledTask> task, long delay, long period) {
        Task t = new Task(plugin, period > 0);
        // A delay below 1 is raised to 1 tick here, whereas Folia's global scheduler rejects a
        // delay under 1 with IllegalArgumentException.
        t.handle = craft().schedule(plugin, t.body(task), true, Math.max(1, delay), period);
        synchronized (ALL) { ALL.add(t); }
        return t;
    }

    /** The server's task queue, reached past the Bukkit scheduler, which Folia refuses. */
    private static CraftScheduler craft() { return ((CraftServer) Bukkit.getServer()).getCraftScheduler(); }

    /**
     * Async times become whole 50 ms ticks rounded down, where Folia runs them at the exact time:
     * 120 ms gives 2 ticks (100 ms), and 30 ms gives 0.
     */
    private static long ticks(long time, TimeUnit unit) { return unit.toMillis(time) / 50; }

    private static void cancelAll(Plugin plugin) {
        synchronized (ALL) {
            for (Task t : ALL) if (t.plugin == plugin) t.cancel();
            ALL.removeIf(t -> t.plugin == plugin);
        }
    }

    public static final class Global implements GlobalRegionScheduler {
        @Override public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task) { return sync(plugin, task, 1, 0); }
        @Override public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) { return sync(plugin, task, delayTicks, 0); }
        @Override public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) { return sync(plugin, task, initialDelayTicks, periodTicks); }
        @Override public void cancelTasks(Plugin plugin) { cancelAll(plugin); }
    }

    public static final class Region implements RegionScheduler {
        /**
         * The world and chunk are ignored: every region task runs on the single tick loop, not on
         * the thread owning that chunk.
         */
        @Override public ScheduledTask run(Plugin plugin, World world, int chunkX, int chunkZ, Consumer<ScheduledTask> task) { return sync(plugin, task, 1, 0); }
        @Override public ScheduledTask runDelayed(Plugin plugin, World world, int chunkX, int chunkZ, Consumer<ScheduledTask> task, long delayTicks) { return sync(plugin, task, delayTicks, 0); }
        @Override public ScheduledTask runAtFixedRate(Plugin plugin, World world, int chunkX, int chunkZ, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) { return sync(plugin, task, initialDelayTicks, periodTicks); }
    }

    public static final class Async implements AsyncScheduler {
        private static Task async(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks, long periodTicks) {
            Task t = new Task(plugin, periodTicks > 0);
            t.handle = craft().schedule(plugin, t.body(task), false, delayTicks, periodTicks);
            synchronized (ALL) { ALL.add(t); }
            return t;
        }

        @Override public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) { return async(plugin, task, 0, 0); }
        @Override public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay, TimeUnit unit) { return async(plugin, task, ticks(delay, unit), 0); }
        @Override public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelay, long period, TimeUnit unit) { return async(plugin, task, ticks(initialDelay, unit), Math.max(1, ticks(period, unit))); }
        @Override public void cancelTasks(Plugin plugin) { cancelAll(plugin); }
    }

    /** Runs tasks while its entity exists; once the entity is gone the retired callback runs instead. Null when the entity is already gone. */
    public static final class EntitySchedulerImpl implements EntityScheduler {
        private final Entity entity;

        EntitySchedulerImpl(Entity entity) { this.entity = entity; }

        private ScheduledTask schedule(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delay, long period) {
            if (entity.isDead()) return null;
            return sync(plugin, t -> {
                // Retirement is noticed only when a due run finds the entity dead; Folia runs the
                // retired callback as soon as the entity is removed.
                if (entity.isDead()) {
                    t.cancel();
                    if (retired != null) retired.run();
                    return;
                }
                task.accept(t);
            }, delay, period);
        }

        @Override public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) { return schedule(plugin, task, retired, 1, 0); }
        @Override public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) { return schedule(plugin, task, retired, delayTicks, 0); }
        @Override public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long initialDelayTicks, long periodTicks) { return schedule(plugin, task, retired, initialDelayTicks, periodTicks); }
    }
}
