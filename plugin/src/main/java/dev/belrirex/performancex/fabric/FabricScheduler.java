/*
 * Runs tasks on a pool of three daemon threads, converting tick counts at 50 ms each. The *Global
 * methods wrap the task in dispatch, which passes it with the stored server object to
 * FabricMinecraft.execute and logs any Throwable from that call. The *Async methods run the task
 * on a pool thread. Cancellable calls return a FutureHandle over the pool's Future, and after
 * cancelAll the executor rejects new tasks.
 */
package dev.belrirex.performancex.fabric;

import dev.belrirex.performancex.core.scheduler.TaskHandle;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * PerformanceX — Fabric scheduler backed by a small daemon thread pool.
 *
 * <p>Tick counts are converted at 50 ms per tick. The {@code *Global} methods
 * hand the task over to the server thread; the {@code *Async} methods run it
 * directly on the pool.</p>
 */
public final class FabricScheduler {

    private static final Logger LOGGER = Logger.getLogger("PerformanceX");

    private final Object server;
    private final ScheduledExecutorService pool;

    public FabricScheduler(Object server) {
        this.server = server;
        // Daemon threads keep the pool from holding the JVM open at shutdown.
        this.pool   = Executors.newScheduledThreadPool(3, r -> {
            Thread t = new Thread(r, "PerformanceX-Fabric-Async");
            t.setDaemon(true);
            return t;
        });
    }

    public TaskHandle repeatGlobal(long delayTicks, long periodTicks, Runnable task) {
        // Example: delayTicks 20 and periodTicks 100 give a first run at 1000 ms, then one every
        // 5000 ms. A period of 0 is rejected by the executor.
        ScheduledFuture<?> f = pool.scheduleAtFixedRate(
                () -> dispatch(task),
                delayTicks * 50L, periodTicks * 50L, TimeUnit.MILLISECONDS);
        return new FutureHandle(f);
    }

    public TaskHandle runLaterGlobal(long delayTicks, Runnable task) {
        ScheduledFuture<?> f = pool.schedule(
                () -> dispatch(task), delayTicks * 50L, TimeUnit.MILLISECONDS);
        return new FutureHandle(f);
    }

    public TaskHandle runGlobal(Runnable task) {
        pool.execute(() -> dispatch(task));
        return TaskHandle.NOOP;
    }

    public TaskHandle runAsync(Runnable task) {
        Future<?> f = pool.submit(task);
        return new FutureHandle(f);
    }

    public TaskHandle repeatAsync(long delayTicks, long periodTicks, Runnable task) {
        // If task throws, the executor drops all later runs, and the handle then reports
        // isCancelled true.
        ScheduledFuture<?> f = pool.scheduleAtFixedRate(
                task, delayTicks * 50L, periodTicks * 50L, TimeUnit.MILLISECONDS);
        return new FutureHandle(f);
    }

    public void cancelAll() {
        pool.shutdownNow();
    }

    private void dispatch(Runnable task) {
        try {
            FabricMinecraft.execute(server, task);
        } catch (Throwable t) {
            LOGGER.warning("[PerformanceX] Scheduler dispatch error: " + t.getMessage());
        }
    }

    private static final class FutureHandle implements TaskHandle {
        private final Future<?> future;
        FutureHandle(Future<?> future) { this.future = future; }
        @Override public void cancel()        { future.cancel(false); }
        /**
         * This is also true after a normal finish, so a completed one-shot task reads as
         * cancelled.
         */
        @Override public boolean isCancelled() { return future.isCancelled() || future.isDone(); }
    }
}
