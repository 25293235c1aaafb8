/*
 * Runs the performance monitor. On enable it builds a TpsSampler from the module's sampler config
 * and starts it, schedules a global task that increments a tick counter every tick, and registers
 * the monitor subcommand. snapshot() gathers TPS, MSPT, heap, per-world entity and chunk counts,
 * GC totals and resource-world names into a MonitorSnapshot. It also pushes the current TPS to the
 * map and particle integrations. On the primary thread it caches the result until the counter next
 * moves. reload restarts the sampler with fresh config, and onDisable stops the sampler, cancels
 * the counter task and unregisters the subcommand.
 */
package dev.belrirex.performancex.modules.monitor;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.integrations.BlueMapIntegration;
import dev.belrirex.performancex.integrations.DynmapIntegration;
import dev.belrirex.performancex.integrations.ResourceWorldIntegration;
import dev.belrirex.performancex.modules.monitor.commands.MonitorSubcommand;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;

public final class PerformanceMonitorModule extends AbstractModule {

    public static final String ID = "monitor";

    private TpsSampler sampler;
    private TaskHandle tickTask;
    /**
     * Read with cacheTickId, so a cached snapshot is reused only while the tick counter hasn't
     * moved.
     */
    private volatile MonitorSnapshot cachedSnapshot;

    public PerformanceMonitorModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String displayName() {
        return "Performance Monitor";
    }

    @Override
    protected void onEnable() throws Exception {
        sampler = new TpsSampler(plugin);
        // Config is applied before start because configure does not change the cadence of an
        // already scheduled task.
        applySamplerConfig();
        sampler.start();
        // Delay and period are both 1 tick. The counter this drives is what expires the snapshot
        // cache each tick.
        tickTask = plugin.scheduler().repeatGlobal(1L, 1L, new Runnable() {
            @Override public void run() { advanceTick(); }
        });
        registerSubcommand(new MonitorSubcommand(this));
    }

    @Override
    public void reload() {
        // The sampler is null before enable and after disable, and then nothing restarts. It is
        // stopped first because configure only takes effect on the next start.
        if (sampler != null) {
            sampler.stop();
            applySamplerConfig();
            sampler.start();
        }
    }

    private void applySamplerConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        org.bukkit.configuration.ConfigurationSection s =
                cfg.getConfigurationSection("sampler");
        // Defaults are 600 samples and one sample per tick, used when the sampler section is
        // missing. A cadence below 1 is raised to 1, and configure raises a window below 20 to 20.
        int window = s != null ? s.getInt("window_samples", 600) : 600;
        long cadence = s != null ? Math.max(1L, s.getLong("cadence_ticks", 1L)) : 1L;
        sampler.configure(window, cadence);
    }

    @Override
    protected void onDisable() throws Exception {
        if (sampler != null) { sampler.stop(); sampler = null; }
        if (tickTask != null) { tickTask.cancel(); tickTask = null; }
        // Errors from unregistering are swallowed, so they never propagate out of disable.
        try {
            if (plugin.rootCommand() != null) {
                plugin.rootCommand().unregister(ID);
            }
        } catch (Throwable ignored) {}
    }

    private void registerSubcommand(Subcommand sub) {
        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(sub);
        }
    }

    /**
     * The value -1 never equals the counter, which starts at 0 and is only incremented, so the
     * first call always builds a snapshot.
     */
    private volatile long cacheTickId = -1;
    private volatile long tickCounter = 0;

    public MonitorSnapshot snapshot() {
        // The counter is read once, so the cache check and the stored tick id refer to the same
        // tick even if the counter advances during the build.
        long currentTick = tickCounter;
        if (cacheTickId == currentTick && cachedSnapshot != null) {
            return cachedSnapshot;
        }

        TpsSampler s = sampler;
        // Without a sampler, TPS reads as a full 20 and MSPT as 0.
        double[] tps = s != null ? s.tps() : new double[]{20, 20, 20};
        double mspt = s != null ? s.mspt() : 0;

        Runtime rt = Runtime.getRuntime();
        // Used heap is allocated memory minus free memory, and max is the JVM's heap ceiling.
        long used = rt.totalMemory() - rt.freeMemory();
        long max = rt.maxMemory();

        Map<String, Integer> entities = new LinkedHashMap<String, Integer>();
        Map<String, Integer> chunks = new LinkedHashMap<String, Integer>();
        Map<String, Integer> entityTypes = new LinkedHashMap<String, Integer>();
        // World data is only read on the primary thread. An off-thread call that misses the cache
        // returns a snapshot with empty world maps and does not cache it.
        if (Bukkit.isPrimaryThread()) {
            dev.belrirex.performancex.core.perf.ChunkEntityIndex idx =
                    plugin.chunkEntityIndex();
            if (idx != null) {
                for (World w : Bukkit.getWorlds()) {
                    // A world whose read throws is recorded as -1 rather than omitted, so each
                    // world keeps an entry in both maps.
                    try { entities.put(w.getName(), w.getEntities().size()); }
                    catch (Throwable t) { entities.put(w.getName(), -1); }
                    try { chunks.put(w.getName(), w.getLoadedChunks().length); }
                    catch (Throwable t) { chunks.put(w.getName(), -1); }
                }
            } else {
                for (World w : Bukkit.getWorlds()) {
                    try { entities.put(w.getName(), w.getEntities().size()); }
                    catch (Throwable t) { entities.put(w.getName(), -1); }
                    try { chunks.put(w.getName(), w.getLoadedChunks().length); }
                    catch (Throwable t) { chunks.put(w.getName(), -1); }
                }
            }
        }

        long youngGcCount = 0, youngGcTimeMs = 0;
        long oldGcCount = 0, oldGcTimeMs = 0;
        // If reading the beans fails, the totals summed up to that point are kept.
        try {
            for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
                String name = gc.getName().toLowerCase();
                // Collectors are classified by name. A name containing any of these fragments
                // counts as young generation, and every other collector counts as old. For
                // example, "G1 Young Generation" is young and "G1 Old Generation" is old.
                if (name.contains("young") || name.contains("minor") ||
                    name.contains("scavenge") || name.contains("copy") ||
                    name.contains("parnew") || name.contains("g1 young")) {
                    youngGcCount += gc.getCollectionCount();
                    youngGcTimeMs += gc.getCollectionTime();
                } else {
                    oldGcCount += gc.getCollectionCount();
                    oldGcTimeMs += gc.getCollectionTime();
                }
            }
        } catch (Throwable ignored) {}

        // Snapshot resource-world names so downstream aggregations can exclude
        // them.
        Set<String> resourceWorlds = Collections.emptySet();
        // Without an integration manager or the resource-world integration, the set stays empty
        // and no world is excluded from totals.
        ResourceWorldIntegration rw = plugin.integrationManager() != null
                ? plugin.integrationManager().as(
                        "resourceworld",
                        ResourceWorldIntegration.class)
                : null;
        if (rw != null) {
            resourceWorlds = new HashSet<String>(rw.trackedNames());
        }

        // Feed the current TPS into the map and particle integrations.
        if (plugin.integrationManager() != null) {
            try {
                BlueMapIntegration bm = plugin.integrationManager().as(
                        "bluemap", BlueMapIntegration.class);
                if (bm != null && bm.isEnabled()) bm.onTpsUpdate(tps[0]);
            } catch (Throwable ignored) {}
            try {
                DynmapIntegration dm = plugin.integrationManager().as(
                        "dynmap", DynmapIntegration.class);
                if (dm != null && dm.isEnabled()) dm.onTpsUpdate(tps[0]);
            } catch (Throwable ignored) {}
            try {
                dev.belrirex.performancex.integrations.PlayerParticlesIntegration pp =
                        plugin.integrationManager().as(
                                "playerparticles",
                                dev.belrirex.performancex.integrations.PlayerParticlesIntegration.class);
                if (pp != null && pp.isEnabled()) pp.onTpsUpdate(tps[0]);
            } catch (Throwable ignored) {}
        }

        MonitorSnapshot snap = new MonitorSnapshot(
                System.currentTimeMillis(), tps[0], tps[1], tps[2], mspt,
                used, max, Bukkit.getOnlinePlayers().size(),
                entities, chunks, resourceWorlds,
                youngGcCount, youngGcTimeMs, oldGcCount, oldGcTimeMs, entityTypes);
        // Only primary-thread snapshots are cached, since off-thread ones have empty world maps.
        if (Bukkit.isPrimaryThread()) {
            cachedSnapshot = snap;
            cacheTickId = currentTick;
        }
        return snap;
    }

    /**
     * Called every tick by the task scheduled in onEnable. Each call makes the cached snapshot
     * stale.
     */
    public void advanceTick() {
        tickCounter++;
    }
}
