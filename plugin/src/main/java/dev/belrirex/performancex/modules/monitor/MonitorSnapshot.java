/*
 * Holds one point-in-time reading of server health and derives totals and a score from it. The
 * constructor copies the per-world maps and the type breakdown, so later changes to the caller's
 * maps do not reach the snapshot. A null resource-world set or null breakdown becomes an empty
 * collection. totalChunks and totalEntities sum the per-world maps while skipping resource worlds,
 * and performanceScore combines TPS, tick time, that entity total and the GC share into one
 * weighted, truncated integer.
 */
package dev.belrirex.performancex.modules.monitor;

import java.lang.management.ManagementFactory;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class MonitorSnapshot {
    public final long takenAt;
    public final double tps1m;
    public final double tps5m;
    public final double tps15m;
    public final double msptAverage;
    public final long usedHeapBytes;
    public final long maxHeapBytes;
    public final int onlinePlayers;
    public final Map<String, Integer> entitiesPerWorld;
    public final Map<String, Integer> chunksPerWorld;
    public final long youngGcCount;
    public final long youngGcTimeMs;
    public final long oldGcCount;
    public final long oldGcTimeMs;
    public final Map<String, Integer> entityTypeBreakdown;
    // Resource-world names. Entity and chunk totals exclude these worlds.
    // Empty when resource-world integration isn't present.
    public final Set<String> resourceWorlds;

    MonitorSnapshot(long takenAt,
                    double tps1m, double tps5m, double tps15m, double msptAverage,
                    long usedHeapBytes, long maxHeapBytes,
                    int onlinePlayers,
                    Map<String, Integer> entitiesPerWorld,
                    Map<String, Integer> chunksPerWorld,
                    Set<String> resourceWorlds,
                    long youngGcCount, long youngGcTimeMs,
                    long oldGcCount, long oldGcTimeMs,
                    Map<String, Integer> entityTypeBreakdown) {
        this.takenAt = takenAt;
        this.tps1m = tps1m;
        this.tps5m = tps5m;
        this.tps15m = tps15m;
        this.msptAverage = msptAverage;
        this.usedHeapBytes = usedHeapBytes;
        this.maxHeapBytes = maxHeapBytes;
        this.onlinePlayers = onlinePlayers;
        // The maps are copied into new LinkedHashMaps, which throws on a null argument, whereas
        // resourceWorlds and entityTypeBreakdown accept null.
        this.entitiesPerWorld = new LinkedHashMap<String, Integer>(entitiesPerWorld);
        this.chunksPerWorld = new LinkedHashMap<String, Integer>(chunksPerWorld);
        this.resourceWorlds = resourceWorlds == null
                ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new HashSet<String>(resourceWorlds));
        this.youngGcCount = youngGcCount;
        this.youngGcTimeMs = youngGcTimeMs;
        this.oldGcCount = oldGcCount;
        this.oldGcTimeMs = oldGcTimeMs;
        this.entityTypeBreakdown = entityTypeBreakdown != null
                ? Collections.unmodifiableMap(new LinkedHashMap<String, Integer>(entityTypeBreakdown))
                : Collections.<String, Integer>emptyMap();
    }

    /** Sum of chunks across non-resource worlds. */
    public int totalChunks() {
        int n = 0;
        for (Map.Entry<String, Integer> e : chunksPerWorld.entrySet()) {
            // World names are lowercased before lookup, so a world is skipped only if
            // resourceWorlds holds its lowercase name. Any negative count stored in the map is
            // added as is.
            if (resourceWorlds.contains(e.getKey().toLowerCase())) continue;
            n += e.getValue();
        }
        return n;
    }

    /** Sum of entities across non-resource worlds. */
    public int totalEntities() {
        int n = 0;
        for (Map.Entry<String, Integer> e : entitiesPerWorld.entrySet()) {
            if (resourceWorlds.contains(e.getKey().toLowerCase())) continue;
            n += e.getValue();
        }
        return n;
    }

    /**
     * Weights are TPS 40%, MSPT 30%, entities 15% and GC 15%. For example, tps1m 20, mspt 25, 2500
     * entities and no GC time give 100*0.40 + 50*0.30 + 50*0.15 + 100*0.15 = 77.5, returned as 77.
     */
    public int performanceScore() {
        double tpsScore = Math.min(100, (tps1m / 20.0) * 100);
        // Falls linearly from 100 at 0 ms to 0 at 50 ms, the per-tick budget at 20 TPS. For
        // example, 10 ms gives 80.
        double msptScore = Math.min(100, Math.max(0, ((50.0 - msptAverage) / 50.0) * 100));
        // Reaches 0 at 5000 or more entities outside resource worlds.
        double entityScore = Math.min(100, Math.max(0, ((5000.0 - totalEntities()) / 5000.0) * 100));
        // Rough GC overhead estimate from the cumulative GC time.
        double gcTimePercent = 0;
        // Uptime is read when the score is computed, not when the snapshot was taken, so scoring
        // an older snapshot divides by a longer uptime.
        if (youngGcTimeMs + oldGcTimeMs > 0 && takenAt > 0) {
            // GC times are totals since JVM start, so they are divided by the JVM uptime to give the
            // share of time spent in GC. For example, 3000 ms over 60 s of uptime gives 5 and a GC
            // score of 50.
            long uptimeMs = ManagementFactory.getRuntimeMXBean().getUptime();
            if (uptimeMs > 0) gcTimePercent = (youngGcTimeMs + oldGcTimeMs) * 100.0 / uptimeMs;
        }
        // Drops to 0 once GC accounts for 10% or more of uptime.
        double gcScore = Math.min(100, Math.max(0, ((10.0 - gcTimePercent) / 10.0) * 100));
        // The cast truncates the weighted sum toward zero.
        return (int) ((tpsScore * 0.40) + (msptScore * 0.30) + (entityScore * 0.15) + (gcScore * 0.15));
    }
}
