package dev.belrirex.performancex.core.scheduler;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Bukkit, Spigot and Paper implementation. These servers tick every world on the one main thread,
 * so region and entity tasks run there like global ones.
 */
public final class BukkitPlatformScheduler implements PlatformScheduler {
    private final Plugin plugin;

    public BukkitPlatformScheduler(Plugin plugin) {
        this.plugin = plugin;
    }

    private BukkitScheduler bukkit() {
        return plugin.getServer().getScheduler();
    }

    private static TaskHandle wrap(BukkitTask task) {
        if (task == null) return TaskHandle.NOOP;
        return new TaskHandle() {
            public void cancel() { task.cancel(); }
            public boolean isCancelled() { return task.isCancelled(); }
        };
    }

    public TaskHandle runGlobal(Runnable task) {
        return wrap(bukkit().runTask(plugin, task));
    }

    public TaskHandle runAsync(Runnable task) {
        return wrap(bukkit().runTaskAsynchronously(plugin, task));
    }

    public TaskHandle runAtRegion(Location location, Runnable task) {
        return runGlobal(task);
    }

    public TaskHandle runAtEntity(Entity entity, Runnable task) {
        return runGlobal(task);
    }

    /**
     * The period is clamped to at least one tick, as on Folia; Bukkit would run a period of 0 or
     * less only once.
     */
    public TaskHandle repeatGlobal(long delayTicks, long periodTicks, Runnable task) {
        return wrap(bukkit().runTaskTimer(plugin, task, delayTicks, Math.max(1, periodTicks)));
    }

    public TaskHandle repeatAsync(long delayTicks, long periodTicks, Runnable task) {
        return wrap(bukkit().runTaskTimerAsynchronously(plugin, task, delayTicks, Math.max(1, periodTicks)));
    }

    public TaskHandle repeatAtRegion(Location location, long delayTicks, long periodTicks, Runnable task) {
        return repeatGlobal(delayTicks, periodTicks, task);
    }

    public TaskHandle repeatAtEntity(Entity entity, long delayTicks, long periodTicks, Runnable task) {
        return repeatGlobal(delayTicks, periodTicks, task);
    }

    public TaskHandle runLaterGlobal(long delayTicks, Runnable task) {
        return wrap(bukkit().runTaskLater(plugin, task, delayTicks));
    }

    /** Cancels every task this plug-in has on the Bukkit scheduler. */
    public void cancelAll() {
        bukkit().cancelTasks(plugin);
    }
}
