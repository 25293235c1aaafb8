package dev.belrirex.performancex.core.scheduler;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * Abstraction over the Bukkit and Folia schedulers. All durations are in
 * server ticks.
 */
public interface PlatformScheduler {
    TaskHandle runGlobal(Runnable task);
    TaskHandle runAsync(Runnable task);

    /** Runs on the thread that owns the chunk containing the given location. */
    TaskHandle runAtRegion(Location location, Runnable task);

    /** Runs on the thread that owns the given entity. */
    TaskHandle runAtEntity(Entity entity, Runnable task);

    /**
     * Implementations without retire support ignore the callback and use the plain overload.
     */
    default TaskHandle runAtEntity(Entity entity, Runnable task, Runnable retired) {
        return runAtEntity(entity, task);
    }

    TaskHandle repeatGlobal(long delayTicks, long periodTicks, Runnable task);
    TaskHandle repeatAsync(long delayTicks, long periodTicks, Runnable task);

    TaskHandle repeatAtRegion(Location location, long delayTicks, long periodTicks, Runnable task);
    TaskHandle repeatAtEntity(Entity entity, long delayTicks, long periodTicks, Runnable task);

    /**
     * Runs a task once after {@code delayTicks} on the global scheduler.
     * The default implementation schedules a repeating task that cancels itself
     * on its first execution; implementations may override with a native one-shot.
     */
    default TaskHandle runLaterGlobal(long delayTicks, Runnable task) {
        // The array lets the runnable reach its own handle, which exists only after repeatGlobal
        // returns.
        TaskHandle[] holder = new TaskHandle[1];
        // A Long.MAX_VALUE period means a second run never comes in practice, and the first run
        // cancels the task anyway.
        holder[0] = repeatGlobal(Math.max(1, delayTicks), Long.MAX_VALUE, new Runnable() {
            public void run() {
                TaskHandle h = holder[0];
                // Clearing the slot means the cancel happens at most once.
                if (h != null) { h.cancel(); holder[0] = null; }
                task.run();
            }
        });
        // An empty slot, from a null handle or a first run that already cleared it, yields NOOP.
        return holder[0] != null ? holder[0] : TaskHandle.NOOP;
    }

    void cancelAll();
}
