/*
 * Wraps two execution paths behind TaskHandle. Sync tasks are built with Sponge's Task builder and
 * submitted to the server scheduler under the plugin container. Async tasks run on a two-thread
 * daemon executor owned by this instance. A sync submission that throws is logged and yields
 * TaskHandle.NOOP. Async tasks are wrapped so their exceptions are logged instead of ending a
 * repeating schedule. cancelAll stops only the async pool; sync tasks are stopped through their
 * own handles.
 */
package dev.belrirex.performancex.sponge;

import dev.belrirex.performancex.core.scheduler.TaskHandle;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.spongepowered.api.Sponge;
import org.spongepowered.api.scheduler.ScheduledTask;
import org.spongepowered.api.scheduler.Task;
import org.spongepowered.api.util.Ticks;
import org.spongepowered.plugin.PluginContainer;

/**
 * Facade over the Sponge scheduler.
 *
 * <p>Sync tasks are posted through {@link Sponge#server()}'s scheduler so they
 * run on the main game thread.  Async tasks run on a private
 * {@link ScheduledExecutorService}.</p>
 */
public final class SpongeScheduler {

    private static final Logger LOGGER = Logger.getLogger("PerformanceX");

    private final PluginContainer container;
    /**
     * Daemon threads do not keep the JVM alive; both threads carry the same name.
     */
    private final ScheduledExecutorService asyncPool =
            Executors.newScheduledThreadPool(2, r -> {
                Thread t = new Thread(r, "PerformanceX-Sponge-Async");
                t.setDaemon(true);
                return t;
            });

    public SpongeScheduler(PluginContainer container) {
        this.container = container;
    }

    public PluginContainer getContainer() { return container; }

    /** Schedule a repeating sync (server-thread) task. Initial delay and period in ticks. */
    public TaskHandle repeatGlobal(long delayTicks, long periodTicks, Runnable task) {
        try {
            // Any Throwable from building or submitting the task is caught below, so callers
            // always get a non-null handle.
            Task spongeTask = Task.builder()
                    .execute(task)
                    .delay(Ticks.of(delayTicks))
                    .interval(Ticks.of(periodTicks))
                    .plugin(container)
                    .build();
            ScheduledTask handle = Sponge.server().scheduler().submit(spongeTask);
            return new SpongeTaskHandle(handle);
        } catch (Throwable t) {
            LOGGER.warning("[SpongeScheduler] Failed to schedule sync task: " + t.getMessage());
            return TaskHandle.NOOP;
        }
    }

    /** Schedule a one-shot sync task after {@code delayTicks} ticks. */
    public TaskHandle runLaterGlobal(long delayTicks, Runnable task) {
        try {
            Task spongeTask = Task.builder()
                    .execute(task)
                    .delay(Ticks.of(delayTicks))
                    .plugin(container)
                    .build();
            ScheduledTask handle = Sponge.server().scheduler().submit(spongeTask);
            return new SpongeTaskHandle(handle);
        } catch (Throwable t) {
            LOGGER.warning("[SpongeScheduler] Failed to schedule delayed task: " + t.getMessage());
            return TaskHandle.NOOP;
        }
    }

    /** Schedule a repeating async task. Initial delay and period in ticks (converted to ms at 50 ms/tick). */
    public TaskHandle repeatAsync(long delayTicks, long periodTicks, Runnable task) {
        // Ticks are turned into wall-clock milliseconds: delay 20 and period 100 give 1000 ms and
        // 5000 ms. A period of 0 or less makes scheduleAtFixedRate throw IllegalArgumentException,
        // and after cancelAll it throws RejectedExecutionException; neither is caught here.
        ScheduledFuture<?> f = asyncPool.scheduleAtFixedRate(
                safeWrap(task), delayTicks * 50L, periodTicks * 50L, TimeUnit.MILLISECONDS);
        return new FutureHandle(f);
    }

    /** Run an async one-shot task immediately. */
    public TaskHandle runAsync(Runnable task) {
        Future<?> f = asyncPool.submit(safeWrap(task));
        return new FutureHandle(f);
    }

    /** Shutdown the async pool. */
    public void cancelAll() {
        // shutdownNow interrupts running tasks and drops queued ones; the pool cannot be
        // restarted, so later async calls on this instance are rejected.
        asyncPool.shutdownNow();
    }

    private Runnable safeWrap(Runnable r) {
        // Catching here matters for repeatAsync: scheduleAtFixedRate suppresses all later runs
        // once an execution throws.
        return () -> {
            try { r.run(); } catch (Throwable t) {
                LOGGER.warning("[PerformanceX] Async task error: " + t.getMessage());
            }
        };
    }

    // ---- Inner handles -------------------------------------------------------

    private static final class SpongeTaskHandle implements TaskHandle {
        private final ScheduledTask task;

        SpongeTaskHandle(ScheduledTask task) { this.task = task; }

        @Override public void cancel() { task.cancel(); }
        @Override public boolean isCancelled() { return task.isCancelled(); }
    }

    private static final class FutureHandle implements TaskHandle {
        private final Future<?> future;

        FutureHandle(Future<?> future) { this.future = future; }

        /**
         * Passing false lets an execution already in progress finish; only future runs are
         * prevented.
         */
        @Override public void cancel() { future.cancel(false); }
        /**
         * A completed one-shot from runAsync also reports true, since isDone counts as cancelled
         * here.
         */
        @Override public boolean isCancelled() { return future.isCancelled() || future.isDone(); }
    }
}
