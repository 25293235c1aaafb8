package dev.belrirex.performancex.core.perf;

import dev.belrirex.performancex.core.module.AbstractModule;

/**
 * Runs a task and records its run time on the module, for /px debug and the profiler.
 */
public final class TimedRunnable implements Runnable {
    private final AbstractModule module;
    private final Runnable delegate;

    public TimedRunnable(AbstractModule module, Runnable delegate) {
        this.module = module;
        this.delegate = delegate;
    }

    @Override
    public void run() {
        long t0 = System.nanoTime();
        try {
            delegate.run();
        } finally {
            // Recorded even when the task throws, so a failing run still counts.
            module.recordTickNanos(System.nanoTime() - t0);
        }
    }
}
