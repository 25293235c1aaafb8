package dev.belrirex.performancex.api;

import dev.belrirex.performancex.PerformanceXPlugin;

/**
 * Thread-safe API accessor for {@link PerformanceXPlugin}.
 *
 * {@link #set(PerformanceXPlugin)} and {@link #clear()} are called only from the
 * main/primary thread by {@link PerformanceXPlugin} ({@code onEnable} / {@code onDisable});
 * the field is {@code volatile} so other threads observe writes safely.
 */
public final class PerformanceX {
    private static volatile PerformanceXPlugin instance;

    private PerformanceX() {}

    /** Main/primary thread only, from {@link PerformanceXPlugin#onEnable()}. */
    public static void set(PerformanceXPlugin plugin) { instance = plugin; }

    /** Main/primary thread only, from {@link PerformanceXPlugin#onDisable()}. */
    public static void clear() { instance = null; }

    /** Any thread. Returns the live plugin instance. */
    public static PerformanceXPlugin get() {
        // The volatile field is read once, so the null check and the return see the same value
        // even if clear() runs concurrently.
        PerformanceXPlugin local = instance;
        if (local == null) {
            throw new IllegalStateException("PerformanceX is not enabled.");
        }
        return local;
    }

    /** Any thread. */
    public static boolean isAvailable() { return instance != null; }
}
