// Stand-in for the Sponge server scheduler (Sponge host): tasks run on the ticks the host advances.
package examplehost.sponge;

import java.util.ArrayList;
import java.util.List;

import org.spongepowered.api.scheduler.ScheduledTask;
import org.spongepowered.api.scheduler.Scheduler;
import org.spongepowered.api.scheduler.Task;

final class HostScheduler implements Scheduler {

    private final HostServer server;
    private final List<Entry> entries = new ArrayList<>();
    private long currentTick;

    HostScheduler(HostServer server) { this.server = server; }

    private static final class Entry implements ScheduledTask {
        final Task task;
        long nextTick;
        volatile boolean cancelled;
        boolean done;

        Entry(Task task, long nextTick) { this.task = task; this.nextTick = nextTick; }

        @Override
        public boolean cancel() {
            boolean stopped = !cancelled && !done;
            cancelled = true;
            return stopped;
        }

        @Override public boolean isCancelled() { return cancelled; }
    }

    /** A delay of zero runs on the next tick. */
    @Override
    public synchronized ScheduledTask submit(Task task) {
        Entry entry = new Entry(task, currentTick + Math.max(1, task.delay().ticks()));
        entries.add(entry);
        return entry;
    }

    void tick() {
        List<Entry> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Entry entry : entries) if (!entry.cancelled && entry.nextTick <= currentTick) due.add(entry);
        }
        for (Entry entry : due) {
            if (entry.cancelled) continue;
            try {
                entry.task.execution().run();
            } catch (Throwable t) {
                server.print("log", "SEVERE: task of " + entry.task.plugin().metadata().id() + " failed: " + t);
            }
            long interval = entry.task.interval().ticks();
            if (interval > 0) entry.nextTick += interval;
            else entry.done = true;
        }
        synchronized (this) {
            entries.removeIf(entry -> entry.cancelled || entry.done);
        }
    }
}
