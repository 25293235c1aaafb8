/*
 * Wraps the proxy scheduler so every task is built under the plugin instance and its handle is
 * recorded in one list. cancelAll can then stop all tasks together, while cancel stops and forgets
 * a single one. Delays and periods are in milliseconds. Every access to the handle list is
 * synchronized on the list itself.
 */
package dev.belrirex.performancex.velocity;

import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Scheduler for the Velocity proxy.
 * Delegates to Velocity's ProxyServer.getScheduler() and tracks the handles
 * so they can be cancelled together.
 * All task handles use com.velocitypowered.api.scheduler.ScheduledTask.
 */
public final class VelocityScheduler {

    private static final Logger LOG = Logger.getLogger("PerformanceX");

    private final ProxyServer      server;
    private final Object           plugin;
    /**
     * Handles stay here after one-shot tasks finish, and are removed only by cancel or cancelAll.
     */
    private final List<ScheduledTask> tasks = new ArrayList<>();

    public VelocityScheduler(ProxyServer server, Object plugin) {
        this.server = server;
        this.plugin = plugin;
    }

    /**
     * The first run comes after delayMs, then one run every periodMs; repeat(0, 1000, r) runs r at
     * once and then about once a second.
     */
    public ScheduledTask repeat(long delayMs, long periodMs, Runnable task) {
        ScheduledTask handle = server.getScheduler()
            .buildTask(plugin, task)
            .delay(delayMs, TimeUnit.MILLISECONDS)
            .repeat(periodMs, TimeUnit.MILLISECONDS)
            .schedule();
        synchronized (tasks) { tasks.add(handle); }
        return handle;
    }

    /**
     * Runs the task once after delayMs; the returned handle can be passed to cancel before it
     * fires.
     */
    public ScheduledTask runLater(long delayMs, Runnable task) {
        ScheduledTask handle = server.getScheduler()
            .buildTask(plugin, task)
            .delay(delayMs, TimeUnit.MILLISECONDS)
            .schedule();
        synchronized (tasks) { tasks.add(handle); }
        return handle;
    }

    public void cancelAll() {
        synchronized (tasks) {
            for (ScheduledTask t : tasks) {
                // Exceptions are swallowed per handle, so one failed cancel does not stop the
                // rest, and the list is cleared regardless.
                try { t.cancel(); } catch (Throwable ignored) {}
            }
            tasks.clear();
        }
        LOG.info("[PerformanceX] All Velocity tasks cancelled.");
    }

    /** The plug-in instance tasks (and module listeners) are registered under. */
    public Object getPlugin() { return plugin; }

    public void cancel(ScheduledTask handle) {
        // A null handle is ignored.
        if (handle == null) return;
        try { handle.cancel(); } catch (Throwable ignored) {}
        // The handle is dropped from tracking even if its cancel threw.
        synchronized (tasks) { tasks.remove(handle); }
    }
}
