/*
 * Counts events per long key in a fixed-size ring buffer of timestamps and turns the number inside
 * the window into a whole events-per-second figure. The first record for a key creates its Window,
 * and cleanup drops idle ones. Each Window synchronizes its own methods, while the map holding
 * them is concurrent.
 */
package dev.belrirex.performancex.modules.antilagmachine;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-key rate tracker that keeps a ring buffer of recent event timestamps
 * and reports the average events per second over the window.
 */
public final class RateTracker {

    private final ConcurrentHashMap<Long, Window> windows = new ConcurrentHashMap<>();
    private final int windowMs;

    public RateTracker(int windowSeconds) {
        // At least one second: 5 gives 5000 ms, and 0 or negative values fall back to 1000.
        this.windowMs = Math.max(1000, windowSeconds * 1000);
    }

    /** Records one event for this key and returns the current rate in events per second. */
    public int record(long key) {
        Window w = windows.get(key);
        if (w == null) {
            w = new Window(windowMs);
            // putIfAbsent keeps a single Window when two threads record a new key at once.
            Window existing = windows.putIfAbsent(key, w);
            if (existing != null) w = existing;
        }
        w.record();
        return w.eventsPerSecond();
    }

    /**
     * Reads without creating a window; an unknown key rates 0.
     */
    public int rate(long key) {
        Window w = windows.get(key);
        return w != null ? w.eventsPerSecond() : 0;
    }

    /** Removes stale entries. */
    public void cleanup() {
        long now = System.currentTimeMillis();
        // A key is removed once its newest event is older than twice the window, which is 10
        // seconds for a five-second window.
        long cutoff = windowMs * 2L;
        Iterator<Map.Entry<Long, Window>> it = windows.entrySet().iterator();
        while (it.hasNext()) {
            long last = it.next().getValue().lastEvent();
            if (now - last > cutoff) it.remove();
        }
    }

    public void clear() { windows.clear(); }

    public int trackedCount() { return windows.size(); }

    static final class Window {
        private final int windowMs;
        private final long[] timestamps;
        private int head = 0;
        private int count = 0;
        private final long created = System.currentTimeMillis();

        Window(int windowMs) {
            this.windowMs = windowMs;
            // One slot per 50 ms of window, so 100 for 5000 ms. Once full, the oldest timestamp is
            // overwritten, so at most 100 events count and the rate tops out at 100 / 5 = 20.
            this.timestamps = new long[Math.max(1, windowMs / 50)];
        }

        synchronized void record() {
            long now = System.currentTimeMillis();
            timestamps[head] = now;
            head = (head + 1) % timestamps.length;
            if (count < timestamps.length) count++;
        }

        synchronized int eventsPerSecond() {
            long now = System.currentTimeMillis();
            long cutoff = now - windowMs;
            int active = 0;
            for (int i = 0; i < count; i++) {
                if (timestamps[i] >= cutoff) active++;
            }
            // Average: events in window / window duration
            double seconds = windowMs / 1000.0;
            // The cast truncates, so 12 events in a five-second window gives 2.
            return seconds > 0 ? (int)(active / seconds) : active;
        }

        synchronized long lastEvent() {
            // Starts from the creation time, so the result is never earlier than when the window
            // was made.
            long max = created;
            for (int i = 0; i < count; i++) {
                if (timestamps[i] > max) max = timestamps[i];
            }
            return max;
        }
    }
}
