// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.craftbukkit.scheduler;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Tasks run by tick: sync ones on the main thread inside the tick, async ones handed to a thread pool when due. */
public final class CraftScheduler implements BukkitScheduler {
    private final Map<Integer, CraftTask> tasks = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1);
    private final AtomicInteger runningAsync = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Craft Scheduler Thread");
        t.setDaemon(true);
        return t;
    });
    private final Logger logger;
    private volatile long currentTick;
    /** On Folia (its classes on the class path) the task methods refuse; its own schedulers queue through {@link #schedule}. */
    private final boolean folia = CraftScheduler.class.getClassLoader().getResource("io/papermc/paper/threadedregions/RegionizedServer.class") != null;

    public CraftScheduler(Logger logger) { this.logger = logger; }

    /** One task: runs at nextRun (a tick number), then every period ticks when period > 0. */
    public final class CraftTask implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable task;
        private final boolean sync;
        private final long period;
        volatile long nextRun;
        private volatile boolean cancelled;
        private volatile boolean running;

        CraftTask(Plugin owner, Runnable task, boolean sync, long delay, long period) {
            this.id = ids.getAndIncrement(); this.owner = owner; this.task = task; this.sync = sync;
            this.period = period; this.nextRun = currentTick + Math.max(delay, sync ? 1 : 0);
        }

        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public boolean isSync() { return sync; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelled = true; tasks.remove(id); }
        public long getPeriod() { return period; }

        void run() {
            running = true;
            try {
                task.run();
            } catch (Throwable t) {
                logger.log(Level.WARNING, "Task #" + id + " for " + owner.getName() + " generated an exception", t);
            } finally {
                running = false;
            }
        }
    }

    private BukkitTask add(Plugin plugin, Runnable task, boolean sync, long delay, long period) {
        if (folia) throw new UnsupportedOperationException("The Bukkit scheduler is not supported on Folia");
        return schedule(plugin, task, sync, delay, period);
    }

    /** Queues a task (period 0: once); the Folia schedulers' own way in. */
    public BukkitTask schedule(Plugin plugin, Runnable task, boolean sync, long delay, long period) {
        if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        CraftTask t = new CraftTask(plugin, task, sync, delay, period);
        tasks.put(t.getTaskId(), t);
        if (!sync && delay <= 0) submitAsync(t);
        return t;
    }

    private void submitAsync(CraftTask t) {
        if (t.period > 0) t.nextRun = currentTick + t.period; else tasks.remove(t.getTaskId());
        runningAsync.incrementAndGet();
        pool.execute(() -> {
            try { if (!t.cancelled) t.run(); } finally { runningAsync.decrementAndGet(); }
        });
    }

    /** Called by the tick loop on the main thread: runs the sync tasks due at this tick and hands due async ones to the pool. */
    public void heartbeat(long tick) {
        currentTick = tick;
        List<CraftTask> due = new ArrayList<>();
        for (CraftTask t : tasks.values()) if (!t.cancelled && t.nextRun <= tick) due.add(t);
        due.sort((a, b) -> Integer.compare(a.id, b.id));
        for (CraftTask t : due) {
            if (t.cancelled) continue;
            if (!t.sync) { submitAsync(t); continue; }
            if (t.period > 0) t.nextRun = tick + t.period; else tasks.remove(t.getTaskId());
            t.run();
        }
    }

    /** True when a one-shot sync task waits for the next tick. */
    public boolean hasPendingOneShot() {
        for (CraftTask t : tasks.values()) if (t.sync && t.period <= 0 && !t.cancelled && t.nextRun <= currentTick + 1) return true;
        return false;
    }

    /**
     * Waits (up to the timeout) until no async task is running, or until a running one has queued a
     * main-thread task for the next tick (which it may be waiting for, as the ticking server would run it).
     */
    public boolean awaitAsyncIdle(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (runningAsync.get() > 0 && !hasPendingOneShot()) {
            if (System.currentTimeMillis() > end) return false;
            try { Thread.sleep(2); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return false; }
        }
        return true;
    }

    public void shutdown(long timeoutMillis) {
        tasks.clear();
        pool.shutdown();
        try { pool.awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    public int getPendingCount() { return tasks.size(); }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return add(plugin, task, true, 0, 0); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return add(plugin, task, true, delay, 0); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, task, true, delay, Math.max(1, period)); }
    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return add(plugin, task, false, 0, 0); }
    @Override public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) { return add(plugin, task, false, delay, 0); }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return add(plugin, task, false, delay, Math.max(1, period)); }
    @Override public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) { return runTaskLater(plugin, task, delay).getTaskId(); }
    @Override public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) { return runTask(plugin, task).getTaskId(); }
    @Override public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) { return runTaskTimer(plugin, task, delay, period).getTaskId(); }

    @Override public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
        CompletableFuture<T> future = new CompletableFuture<>();
        runTask(plugin, () -> {
            try { future.complete(task.call()); } catch (Throwable t) { future.completeExceptionally(t); }
        });
        return future;
    }

    @Override public void cancelTask(int taskId) { CraftTask t = tasks.remove(taskId); if (t != null) t.cancelled = true; }

    @Override public void cancelTasks(Plugin plugin) {
        for (CraftTask t : new ArrayList<>(tasks.values())) if (t.owner == plugin) t.cancel();
    }

    @Override public boolean isCurrentlyRunning(int taskId) { CraftTask t = tasks.get(taskId); return t != null && t.running; }
    @Override public boolean isQueued(int taskId) { return tasks.containsKey(taskId); }
}
