package dev.belrirex.performancex.fabric.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.fabric.FabricAbstractModule;
import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.FabricScheduler;
import dev.belrirex.performancex.fabric.FabricServerHolder;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Fabric performance monitor.
 * Measures TPS directly via a 1-tick repeating timer (no NMS required).
 * Uses a rolling average of server tick intervals.
 */
public final class FabricPerformanceMonitorModule extends FabricAbstractModule {

    /**
     * 1200 tick intervals, one sample per heartbeat.
     */
    private static final int SAMPLE_WINDOW = 1200; // 60 seconds at 20 TPS

    /**
     * Starts at 20, so no lag is reported before the second heartbeat.
     */
    private volatile double cachedTps = 20.0;

    private long lastHeartbeatNs = 0L;
    private int lastTick = -1;
    private final Deque<Long> intervalNanos = new ArrayDeque<>(SAMPLE_WINDOW + 1);

    private TaskHandle heartbeatTask = TaskHandle.NOOP;

    public FabricPerformanceMonitorModule(FabricScheduler scheduler, FabricConfig config) {
        super(scheduler, config);
    }

    @Override public String id()          { return "monitor"; }
    @Override public String displayName() { return "Performance Monitor (Fabric)"; }

    @Override
    protected void onEnable() {
        // Run every tick to measure server frequency
        heartbeatTask = scheduler.repeatGlobal(1L, 1L, this::heartbeat);
    }

    @Override
    protected void onDisable() {
        heartbeatTask.cancel();
        heartbeatTask = TaskHandle.NOOP;
        intervalNanos.clear();
    }

    private void heartbeat() {
        long now = System.nanoTime();
        int tick = serverTickCount();
        // The first heartbeat only records a timestamp, since no interval exists yet.
        if (lastHeartbeatNs != 0L) {
            // Heartbeats are posted by wall clock, so a slow tick drains several at once: only
            // the server's own tick count tells how many ticks the elapsed time spans.
            if (tick == lastTick) return;
            intervalNanos.addLast((now - lastHeartbeatNs) / (tick - lastTick));
            while (intervalNanos.size() > SAMPLE_WINDOW) intervalNanos.removeFirst();
            cachedTps = computeTps();
        }
        lastHeartbeatNs = now;
        lastTick = tick;
    }

    /** MinecraftServer.getTickCount(), or -1 when it cannot be read. */
    private static int serverTickCount() {
        try {
            Object server = FabricServerHolder.get();
            return (int) server.getClass().getMethod("getTickCount").invoke(server);
        } catch (Throwable t) { return -1; }
    }

    private double computeTps() {
        if (intervalNanos.isEmpty()) return 20.0;
        long sum = 0L;
        int n = 0;
        for (long ns : intervalNanos) { sum += ns; n++; }
        if (n == 0) return 20.0;
        // Mean interval in ms. 50,000,000 ns gives 50 ms and 20 TPS; 100 ms gives 10 TPS. The cap
        // keeps short intervals from reading above 20.
        double avgMs = (double) (sum / n) / 1_000_000.0;
        return Math.min(20.0, 1000.0 / avgMs);
    }

    // ── public API ───────────────────────────────────────────────────────────

    public double tps1m()  { return cachedTps; }
    /**
     * Same 1200-sample value as tps1m.
     */
    public double tps5m()  { return cachedTps; }
    public double tps15m() { return cachedTps; }

    public boolean isLagging(double threshold) {
        return cachedTps < threshold;
    }
}
