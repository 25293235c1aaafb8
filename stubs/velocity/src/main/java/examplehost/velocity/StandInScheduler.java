// Stand-in for the Velocity proxy (not the real product): its task scheduler.
package examplehost.velocity;

import com.velocitypowered.api.scheduler.ScheduledTask;
import com.velocitypowered.api.scheduler.Scheduler;
import com.velocitypowered.api.scheduler.TaskStatus;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Runs tasks on one proxy thread. A repeating task waits its period after each run ends, so a
 * busy proxy thread makes the gaps between runs longer.
 */
final class StandInScheduler implements Scheduler {

    private final ScheduledThreadPoolExecutor executor;
    private final Consumer<String> out;

    StandInScheduler(Consumer<String> out) {
        this.out = out;
        executor = new ScheduledThreadPoolExecutor(1, r -> {
            Thread thread = new Thread(r, "proxy-scheduler");
            thread.setDaemon(true);
            return thread;
        });
        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    }

    @Override
    public TaskBuilder buildTask(Object plugin, Runnable runnable) {
        // The plugin argument is ignored; Velocity rejects a plug-in without a container and
        // tracks tasks per plug-in.
        return new Builder(runnable);
    }

    /** Keeps the proxy thread busy for the given time, as heavy load on the proxy would. */
    void stall(long millis) throws InterruptedException, ExecutionException {
        executor.submit(() -> {
            try { Thread.sleep(millis); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }).get();
    }

    void stop() throws InterruptedException {
        executor.shutdown();
        if (Thread.currentThread().getName().equals("proxy-scheduler")) return;
        executor.awaitTermination(10, TimeUnit.SECONDS);
    }

    private final class Builder implements TaskBuilder {
        private final Runnable runnable;
        private long delayMillis;
        private long repeatMillis;

        Builder(Runnable runnable) { this.runnable = runnable; }

        @Override
        public TaskBuilder delay(long time, TimeUnit unit) {
            delayMillis = unit.toMillis(time);
            return this;
        }

        @Override
        public TaskBuilder repeat(long time, TimeUnit unit) {
            repeatMillis = unit.toMillis(time);
            return this;
        }

        @Override
        public ScheduledTask schedule() {
            Task task = new Task(runnable, repeatMillis > 0);
            // Velocity repeats at a fixed rate and runs each execution on a thread pool, so a slow
            // run does not push later ones back as the single-thread fixed delay here does.
            task.future = task.repeating
                ? executor.scheduleWithFixedDelay(task::run, delayMillis, repeatMillis, TimeUnit.MILLISECONDS)
                : executor.schedule(task::run, delayMillis, TimeUnit.MILLISECONDS);
            return task;
        }
    }

    private final class Task implements ScheduledTask {
        private final Runnable runnable;
        private final boolean repeating;
        private volatile TaskStatus status = TaskStatus.SCHEDULED;
        private volatile Future<?> future;

        Task(Runnable runnable, boolean repeating) {
            this.runnable  = runnable;
            this.repeating = repeating;
        }

        private void run() {
            try {
                runnable.run();
            } catch (Throwable t) {
                out.accept("[host] scheduled task failed: " + t);
            }
            if (!repeating && status == TaskStatus.SCHEDULED) status = TaskStatus.FINISHED;
        }

        @Override public TaskStatus status() { return status; }

        @Override
        public void cancel() {
            status = TaskStatus.CANCELLED;
            future.cancel(false);
        }
    }
}
