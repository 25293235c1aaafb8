/*
 * Runs tasks either on the Minecraft server thread or on a daemon pool of two threads. Tick-based
 * global tasks wait in syncTasks and are counted by onServerTick after each server tick, but only
 * once setServer has added that listener. runGlobal hands work to the server's own executor and
 * drops it before setServer. Async repeats turn ticks into milliseconds at 50 ms per tick.
 * cancelAll clears both kinds and swaps in a fresh pool so the scheduler can be used again.
 */
package dev.belrirex.performancex.forge;

import dev.belrirex.performancex.core.scheduler.TaskHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Minimal scheduler that bridges tasks to Minecraft's server thread.
 *
 * <h3>Threading model:</h3>
 * <ul>
 *   <li>{@code async}  – runs in a secondary daemon ThreadPool</li>
 *   <li>{@code global} – marshalled to the Minecraft server thread</li>
 * </ul>
 */
public final class ForgeScheduler {

    private MinecraftServer server;

    /** Flagged once per scheduler instance so we never double-register. */
    private boolean tickListenerRegistered = false;

    private final List<ForgeSyncTask>        syncTasks   = Collections.synchronizedList(new ArrayList<>());
    private final List<ScheduledFuture<?>>   asyncHandles = Collections.synchronizedList(new ArrayList<>());

    /**
     * Volatile because cancelAll replaces the pool while other threads may still submit to it.
     */
    private volatile ScheduledExecutorService asyncPool = newAsyncPool();

    private static ScheduledExecutorService newAsyncPool() {
        return Executors.newScheduledThreadPool(2, r -> {
            Thread t = new Thread(r, "PerformanceX-Async");
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * May be called again for a new server; the reference is updated each time, but the listener
     * is added only once.
     */
    void setServer(MinecraftServer server) {
        this.server = server;
        if (!tickListenerRegistered) {
            NeoForge.EVENT_BUS.addListener(this::onServerTick);
            tickListenerRegistered = true;
        }
    }

    private void onServerTick(ServerTickEvent.Post event) {
        synchronized (syncTasks) {
            // Iterates a copy so tasks can be removed during the loop; holding the list's lock
            // makes adds from other threads wait until this tick pass ends.
            for (ForgeSyncTask task : new ArrayList<>(syncTasks)) {
                if (task.cancelled) { syncTasks.remove(task); continue; }
                if (task.tick()) {
                    try {
                        // A throwing task is logged and the loop goes on, so it neither stops the
                        // other tasks nor, if repeating, its own later runs.
                        task.runnable.run();
                    } catch (Throwable t) {
                        PerformanceXForgeMod.LOGGER.error("Exception in sync task", t);
                    }
                    if (!task.repeating) syncTasks.remove(task);
                }
            }
        }
    }

    // ── Public API ───────────────────────────────────────────────────────────

    public TaskHandle runGlobal(Runnable task) {
        if (server != null) server.execute(task);
        return TaskHandle.NOOP;
    }

    public TaskHandle runAsync(Runnable task) {
        Future<?> f = asyncPool.submit(task);
        return new FutureHandle(f);
    }

    public TaskHandle repeatGlobal(long delayTicks, long periodTicks, Runnable task) {
        ForgeSyncTask t = new ForgeSyncTask(task, delayTicks, periodTicks, true);
        syncTasks.add(t);
        return t;
    }

    public TaskHandle repeatAsync(long delayTicks, long periodTicks, Runnable task) {
        // Ticks become milliseconds at 50 ms each: delay 20 and period 100 first run after 1000 ms
        // and then every 5000 ms, whatever the real tick rate.
        ScheduledFuture<?> f = asyncPool.scheduleAtFixedRate(
                task,
                delayTicks * 50L,
                periodTicks * 50L,
                TimeUnit.MILLISECONDS
        );
        // Tracked so cancelAll can cancel it; futures from runAsync are not kept in this list.
        asyncHandles.add(f);
        return new FutureHandle(f);
    }

    public TaskHandle runLaterGlobal(long delayTicks, Runnable task) {
        ForgeSyncTask t = new ForgeSyncTask(task, delayTicks, 0, false);
        syncTasks.add(t);
        return t;
    }

    public void cancelAll() {
        // Tasks are flagged cancelled before clearing, so any holder of a handle later sees
        // isCancelled as true.
        synchronized (syncTasks) { syncTasks.forEach(t -> t.cancelled = true); syncTasks.clear(); }
        asyncHandles.forEach(f -> f.cancel(false));
        asyncHandles.clear();
        // shutdownNow interrupts running async tasks. A fresh pool replaces the shut-down one, so
        // runAsync and repeatAsync still run when the next world starts.
        asyncPool.shutdownNow();
        asyncPool = newAsyncPool();
    }

    // ── Inner task types ─────────────────────────────────────────────────────

    private static final class ForgeSyncTask implements TaskHandle {
        final Runnable runnable;
        private final long delay;
        final long     periodTicks;
        final boolean  repeating;
        volatile boolean cancelled = false;
        private long counter = 0;

        ForgeSyncTask(Runnable r, long delay, long periodTicks, boolean repeating) {
            this.runnable   = r;
            this.delay      = Math.max(1, delay);    // clamp: 0 means next tick
            this.periodTicks = Math.max(1, periodTicks);
            this.repeating  = repeating;
        }

        /** @return true if the task should fire this tick */
        boolean tick() {
            // counter counts ticks since the task was added. The task fires when counter reaches
            // delay and, if repeating, every periodTicks after that; delay 3 and period 5 fire on
            // ticks 3, 8 and 13.
            counter++;
            if (counter == delay) return true;
            if (repeating && counter > delay && (counter - delay) % periodTicks == 0) return true;
            return false;
        }

        @Override public void     cancel()      { cancelled = true; }
        @Override public boolean  isCancelled() { return cancelled; }
    }

    private static final class FutureHandle implements TaskHandle {
        private final Future<?> future;
        FutureHandle(Future<?> future) { this.future = future; }
        @Override public void     cancel()      { future.cancel(false); }
        /**
         * A finished future also reports cancelled, so a completed one-shot task reads as no
         * longer active.
         */
        @Override public boolean  isCancelled() { return future.isCancelled() || future.isDone(); }
    }
}
