/*
 * Cancels leaf decay events beyond a per-chunk count within one tick, optionally tightening or
 * fully blocking decay while the server lags. A global task resets the shared counter every tick,
 * so each count covers a single tick. When lag awareness is on, an async task runs every 100 ticks
 * (about 5 s at 20 TPS) and feeds the monitor's 1-minute TPS into the adaptive threshold. The
 * decay handler then uses that threshold to pick between the normal cap, the lag cap, or
 * cancelling all decay. readConfig must run before startTasks, because lagAware decides whether
 * the lag task is scheduled.
 */
package dev.belrirex.performancex.modules.leafdecayoptimizer;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.perf.AdaptiveThreshold;
import dev.belrirex.performancex.core.perf.StripedTickCounter;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.LeavesDecayEvent;

/**
 * Caps per-chunk leaf decay events per tick.
 */
public final class LeafDecayOptimizerModule extends AbstractModule implements Listener {

    public static final String ID = "leaf-decay-optimizer";

    /**
     * Keyed by packed chunk coordinates; cleared every tick by tickResetTask and once more on
     * disable.
     */
    private final StripedTickCounter chunkCounter = new StripedTickCounter();
    private TaskHandle tickResetTask;
    private TaskHandle lagCheckTask;

    private int maxPerChunkPerTick = 10;
    private int lagMaxPerChunkPerTick = 4;
    private boolean lagAware = true;
    private double lagTpsThreshold = 16.0;
    private boolean disableDecayDuringLag = false;

    private final Set<String> disabledWorlds = new HashSet<>();

    /**
     * Replaced with a fresh instance on every readConfig, so each reload starts a new threshold at
     * the configured TPS.
     */
    private AdaptiveThreshold lagThreshold = new AdaptiveThreshold(16.0);

    public LeafDecayOptimizerModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String displayName() {
        return "Leaf Decay Optimizer";
    }

    @Override
    protected void onEnable() throws Exception {
        readConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        startTasks();
    }

    @Override
    public void reload() {
        // Stopping before restarting avoids duplicate repeating tasks, and the lag task is
        // restarted only if the reread lagAware is true. The event listener stays registered.
        stopTasks();
        readConfig();
        startTasks();
    }

    @Override
    protected void onDisable() throws Exception {
        HandlerList.unregisterAll(this);
        stopTasks();
        chunkCounter.reset();
    }

    private void startTasks() {
        // reset counted per tick - run every tick
        tickResetTask = plugin.scheduler().repeatGlobal(1L, 1L, new Runnable() {
            @Override
            public void run() {
                chunkCounter.reset();
            }
        });
        if (lagAware) {
            // lag check every 5 seconds
            lagCheckTask = plugin.scheduler().repeatAsync(100L, 100L, new Runnable() {
                @Override
                public void run() {
                    checkLag();
                }
            });
        }
    }

    private void stopTasks() {
        if (tickResetTask != null) {
            tickResetTask.cancel();
            tickResetTask = null;
        }
        if (lagCheckTask != null) {
            lagCheckTask.cancel();
            lagCheckTask = null;
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onLeavesDecay(LeavesDecayEvent event) {
        // Both this name and the configured entries are lowercased, so world matching ignores
        // case.
        String worldName = event.getBlock().getWorld().getName().toLowerCase();
        if (disabledWorlds.contains(worldName)) {
            return;
        }

        // lag-aware: disable decay during high lag if configured
        if (lagThreshold.shouldActivate() && disableDecayDuringLag) {
            event.setCancelled(true);
            return;
        }

        Chunk chunk = event.getBlock().getChunk();
        long key = chunkKey(chunk.getX(), chunk.getZ());

        // The branch above has already returned when lag is active with disableDecayDuringLag set,
        // so here lag selects the lag cap and anything else selects the normal cap.
        int cap = (lagThreshold.shouldActivate() && !disableDecayDuringLag)
                ? lagMaxPerChunkPerTick
                : maxPerChunkPerTick;

        // The first cap decays in a chunk within a tick pass and later ones are cancelled; with
        // cap 10, the 11th is cancelled.
        int count = chunkCounter.incrementAndGet(key);
        if (count > cap) {
            event.setCancelled(true);
        }
    }

    /**
     * x fills the low 32 bits and z the high 32. Masking stops a negative x from sign-extending
     * into z's half, so x=-1, z=0 gives 0x00000000FFFFFFFF.
     */
    private static long chunkKey(int x, int z) {
        return ((long) x & 0xFFFFFFFFL) | (((long) z & 0xFFFFFFFFL) << 32);
    }

    private void checkLag() {
        PerformanceMonitorModule monitor = monitor();
        if (monitor == null) {
            return;
        }
        // No sample is taken when the monitor is missing or disabled, so the threshold is only fed
        // while the monitor is available.
        double tps1m = monitor.snapshot().tps1m;
        lagThreshold.sample(tps1m);
    }

    private PerformanceMonitorModule monitor() {
        Object o = plugin.moduleManager().all().get("monitor");
        return (o instanceof PerformanceMonitorModule) && ((PerformanceMonitorModule) o).isEnabled()
                ? (PerformanceMonitorModule) o : null;
    }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        // Each numeric setting passes through ConfigValidator, using the same default as the raw
        // config lookup.
        maxPerChunkPerTick = v.positiveInt("max_per_chunk_per_tick", cfg.getInt("max_per_chunk_per_tick", 10), 10);

        lagAware = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold = v.positiveDouble("lag_aware.tps_threshold", cfg.getDouble("lag_aware.tps_threshold", 16.0), 16.0);
        lagThreshold = new AdaptiveThreshold(lagTpsThreshold);
        lagMaxPerChunkPerTick = v.positiveInt("lag_aware.max_per_chunk_per_tick",
                cfg.getInt("lag_aware.max_per_chunk_per_tick", 4), 4);
        disableDecayDuringLag = cfg.getBoolean("lag_aware.disable_during_lag", false);

        // Clearing first means worlds removed from the config stop being exempt after a reload;
        // null entries are skipped.
        disabledWorlds.clear();
        List<String> worlds = cfg.getStringList("disabled_worlds");
        for (String w : worlds) {
            if (w != null) {
                disabledWorlds.add(w.toLowerCase());
            }
        }
    }
}
