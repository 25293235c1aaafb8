package dev.belrirex.performancex.forge.legacy;

import dev.belrirex.performancex.core.scheduler.TaskHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Bridges the PerformanceX scheduler API onto the Forge server tick.
 *
 * <p>Registration with {@link MinecraftForge#EVENT_BUS} is deferred to the first call
 * to {@link #setServer(MinecraftServer)}.</p>
 *
 * <p>All async tasks run on a {@link ScheduledExecutorService}.</p>
 */
public final class LegacyForgeScheduler {

    // ── fields ────────────────────────────────────────────────────────────────

    /** Null until {@link #setServer} is called. */
    private MinecraftServer server;

    private final List<ForgeSyncTask> syncTasks = Collections.synchronizedList(new ArrayList<>());
    private final List<ScheduledFuture<?>> asyncHandles = Collections.synchronizedList(new ArrayList<>());

    private volatile ScheduledExecutorService asyncPool = newAsyncPool();

    private static ScheduledExecutorService newAsyncPool() {
        return Executors.newScheduledThreadPool(2, r -> {
            Thread t = new Thread(r, "PerformanceX-Async");
            // Daemon threads keep the pool from holding the JVM open at shutdown.
            t.setDaemon(true);
            return t;
        });
    }

    /** Tracks whether we are currently subscribed to the event bus. */
    private boolean registered = false;

    // ── lifecycle ─────────────────────────────────────────────────────────────

    /**
     * Stores the server reference and registers with the Forge event bus once.
     */
    void setServer(MinecraftServer server) {
        this.server = server;
        if (!registered) {
            MinecraftForge.EVENT_BUS.register(this);
            registered = true;
        }
    }

    /** Cancels all sync and async tasks, shuts down the async pool, and deregisters listeners. */
    public void cancelAll() {
        synchronized (syncTasks) {
            // Flags are set before clearing, so handles held by callers report cancelled.
            syncTasks.forEach(t -> t.cancelled = true);
            syncTasks.clear();
        }
        asyncHandles.forEach(f -> f.cancel(false));
        asyncHandles.clear();
        // A fresh pool replaces the shut-down one, so later runAsync or repeatAsync calls
        // still run.
        asyncPool.shutdownNow();
        asyncPool = newAsyncPool();
        if (registered) {
            MinecraftForge.EVENT_BUS.unregister(this);
            registered = false;
        }
    }

    // ── Scheduler API ─────────────────────────────────────────────────────────

    public TaskHandle runGlobal(Runnable task) {
        if (server != null) {
            // With no server set yet, the task is dropped without running, and the returned NOOP
            // handle cancels nothing.
            server.execute(task);
        }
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
        ScheduledFuture<?> f = asyncPool.scheduleAtFixedRate(
            task,
            delayTicks * 50L,
            periodTicks * 50L,
            TimeUnit.MILLISECONDS
        );
        asyncHandles.add(f);
        return new FutureHandle(f);
    }

    public TaskHandle runLaterGlobal(long delayTicks, Runnable task) {
        ForgeSyncTask t = new ForgeSyncTask(task, delayTicks, 0L, false);
        syncTasks.add(t);
        return t;
    }

    // ── Forge tick hook ───────────────────────────────────────────────────────

    /**
     * Tick hook on {@link TickEvent.ServerTickEvent}.
     * Executes all pending sync tasks in registration order.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Forge fires ServerTickEvent in both the START and END phases, and filtering on END runs
        // each task once per tick.
        if (event.phase != TickEvent.Phase.END) return;

        // Iterating a synchronizedList requires holding its lock manually. The lock also keeps
        // cancelAll from clearing the list mid-iteration.
        synchronized (syncTasks) {
            Iterator<ForgeSyncTask> it = new ArrayList<>(syncTasks).iterator();
            while (it.hasNext()) {
                ForgeSyncTask task = it.next();
                // Cancelled tasks are removed lazily, on the first tick after cancel().
                if (task.cancelled) {
                    syncTasks.remove(task);
                    continue;
                }
                if (!task.tick()) continue;
                try {
                    task.runnable.run();
                } catch (Throwable t) {
                    PerformanceXLegacyForgeMod.LOGGER.error("Exception in sync task", t);
                }
                if (!task.repeating) {
                    syncTasks.remove(task);
                }
            }
        }
    }

    // ── inner types ───────────────────────────────────────────────────────────

    private static final class ForgeSyncTask implements TaskHandle {

        final Runnable runnable;
        final boolean repeating;
        volatile boolean cancelled = false;

        private final long delay;
        final long periodTicks;
        private long counter = 0L;

        ForgeSyncTask(Runnable runnable, long delayTicks, long periodTicks, boolean repeating) {
            this.runnable = runnable;
            // Delays below 1 become 1, so a zero delay runs on the next END tick, not the current
            // one. The period is clamped too, and the 0 passed by runLaterGlobal is harmless
            // because a non-repeating task fires once.
            this.delay = Math.max(1L, delayTicks);
            this.periodTicks = Math.max(1L, periodTicks);
            this.repeating = repeating;
        }

        /**
         * @return {@code true} if the task should fire on this tick.
         */
        boolean tick() {
            counter++;
            if (counter == delay) return true;
            // The task fires first when counter reaches delay, then every periodTicks after that.
            // With delay 20 and period 40 it fires on ticks 20, 60 and 100.
            if (repeating && counter > delay && (counter - delay) % periodTicks == 0) return true;
            return false;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }

    private static final class FutureHandle implements TaskHandle {

        private final Future<?> future;

        FutureHandle(Future<?> future) {
            this.future = future;
        }

        @Override
        public void cancel() {
            future.cancel(false);
        }

        @Override
        public boolean isCancelled() {
            // A completed future also counts as cancelled, so a finished one-shot async task
            // reports true.
            return future.isCancelled() || future.isDone();
        }
    }
}
