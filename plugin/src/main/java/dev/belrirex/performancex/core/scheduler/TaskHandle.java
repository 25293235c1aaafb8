package dev.belrirex.performancex.core.scheduler;

/**
 * A handle to a scheduled task, returned by every scheduler of every platform.
 */
public interface TaskHandle {
    void cancel();

    /** True once the task was cancelled, has finished, or could not be scheduled. */
    boolean isCancelled();

    /** Stands for a task that was never scheduled: cancelling it does nothing. */
    TaskHandle NOOP = new TaskHandle() {
        @Override public void cancel() { }
        @Override public boolean isCancelled() { return true; }
    };
}
