/*
 * Estimates proxy TPS from how regularly a 50 ms scheduled task actually runs, and keeps a player
 * count, an average ping and a lag flag that other modules read through the public getters.
 * heartbeat records the gap since its previous run and averages the latest 1200 gaps into a TPS
 * capped at 20. It sets lagging when TPS falls under the threshold or heap use reaches its limit.
 * A separate one-second task refreshes the player count and average ping, and the volatile fields
 * make those writes visible to readers on other threads.
 */
package dev.belrirex.performancex.velocity.modules;

import com.sun.management.OperatingSystemMXBean;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import dev.belrirex.performancex.velocity.VelocityAbstractModule;
import dev.belrirex.performancex.velocity.VelocityConfig;
import dev.belrirex.performancex.velocity.VelocityScheduler;

import java.lang.management.ManagementFactory;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;

/**
 * Proxy-side TPS estimate, lag detection, and heap/CPU monitoring.
 */
public final class VelocityPerformanceMonitorModule extends VelocityAbstractModule {
    public static final String ID = "perf-monitor";
    @Override public String id() { return ID; }

    private final ProxyServer server;
    /**
     * Millisecond gaps between consecutive heartbeats, oldest first, capped at 1200 entries, which
     * is about one minute at the nominal 50 ms.
     */
    private final Deque<Long>  heartbeatDeltas = new ArrayDeque<>();
    private volatile double   avgPing       = 0.0;

    private volatile int      onlinePlayers = 0;
    /**
     * Starts at 20, so readers see no lag before the first heartbeat.
     */
    private volatile double   proxyTps      = 20.0;

    private volatile boolean  lagging       = false;
    private long lastHeartbeat = 0L;
    private double lagTpsThreshold = 15.0;
    private int    lagHeapPct = 85;

    private long heartbeatTask;

    public VelocityPerformanceMonitorModule(ProxyServer server, VelocityScheduler scheduler, VelocityConfig config) {
        super(scheduler, config);
        this.server = server;
    }

    @Override
    protected void onEnable() {
        var cfg = moduleConfig();
        lagTpsThreshold = cfgDouble(cfg, "lag_tps_threshold", 15.0);
        lagHeapPct      = cfgInt(cfg, "lag_heap_pct", 85);

        // Resetting the baseline here makes the first recorded gap count from the time of enabling
        // rather than from an earlier enable or from zero.
        lastHeartbeat = System.currentTimeMillis();
        keep(scheduler.repeat(50L, 50L, this::heartbeat));

        // update player stats every second
        keep(scheduler.repeat(1_000L, 1_000L, this::updatePlayerStats));

        LOG.info("[PerformanceX] Velocity performance monitor started.");
    }

    @Override
    protected void onDisable() {
        // Only the gap history is cleared; the last TPS, ping and lag values stay readable through
        // the getters.
        heartbeatDeltas.clear();
    }

    private void heartbeat() {
        long now   = System.currentTimeMillis();
        long delta = now - lastHeartbeat;
        lastHeartbeat = now;

        // TPS estimate from the average interval of the last 1200 heartbeats (nominal 50 ms each)
        synchronized (heartbeatDeltas) {
            heartbeatDeltas.addLast(delta);
            while (heartbeatDeltas.size() > 1200) heartbeatDeltas.pollFirst();
            double sum = 0;
            for (long d : heartbeatDeltas) sum += d;
            double avg = sum / heartbeatDeltas.size();
            // Example: an average gap of 62.5 ms gives 1000 / 62.5 = 16 TPS; gaps shorter than 50
            // ms would give more than 20, so the result is capped.
            proxyTps = avg > 0 ? Math.min(20.0, 1000.0 / avg) : 20.0;
        }

        Runtime rt = Runtime.getRuntime();
        long used = rt.totalMemory() - rt.freeMemory();
        long max  = rt.maxMemory();
        // Integer percentage of the maximum heap in use, rounded down, using the same formula as
        // heapPercent().
        int heapPct = (int) (used * 100 / max);

        lagging = proxyTps < lagTpsThreshold || heapPct >= lagHeapPct;
    }

    private void updatePlayerStats() {
        Collection<Player> players = server.getAllPlayers();
        onlinePlayers = players.size();
        if (!players.isEmpty()) {
            long total = 0;
            for (Player p : players) total += p.getPing();
            // Mean of the players' ping values; the else branch reports 0 when nobody is online,
            // which avoids dividing by zero.
            avgPing = (double) total / players.size();
        } else {
            avgPing = 0;
        }
    }

    public double  proxyTps()      { return proxyTps; }
    public boolean isProxyLagging(){ return lagging; }
    public double  averagePing()   { return avgPing; }
    public int     onlinePlayers() { return onlinePlayers; }
    public int     heapPercent() {
        Runtime rt = Runtime.getRuntime();
        return (int) ((rt.totalMemory() - rt.freeMemory()) * 100 / rt.maxMemory());
    }
    public double cpuPercent() {
        try {
            OperatingSystemMXBean os =
                (OperatingSystemMXBean)
                ManagementFactory.getOperatingSystemMXBean();
            double load = os.getCpuLoad();
            return load >= 0 ? load * 100.0 : -1;
        } catch (Throwable t) {
            return -1;
        }
    }
}
