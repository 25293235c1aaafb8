/*
 * Throttles pistons by counting extend and retract events per chunk in two separate maps, and
 * cancelling an event once its count passes the cap for the current mode. A global task clears
 * both maps every tick, so each cap works as a per-tick budget. When lag awareness is on, an async
 * task compares the monitor module's one-minute TPS with the threshold every 100 ticks. It stores
 * the result in the volatile lagModeActive flag, which makes the handlers use the lag caps.
 * readConfig must run before startTasks, since whether the lag task starts depends on lagAware.
 */
package dev.belrirex.performancex.modules.pistonlimiter;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Chunk;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;

/**
 * Limits piston extend and retract operations per chunk per tick.
 *
 * <p>Operations that exceed the per-chunk budget are silently cancelled.</p>
 *
 * <p><b>Lag-aware:</b> When the server TPS drops below {@code lag_aware.tps_threshold}
 * the separately configured lag limits apply instead of the normal ones.</p>
 */
public final class PistonLimiterModule extends AbstractModule implements Listener {

    public static final String ID = "piston-limiter";

    // Per-chunk counters reset every tick
    private final ConcurrentHashMap<Long, AtomicInteger> extendCounts = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, AtomicInteger> retractCounts = new ConcurrentHashMap<>();

    private TaskHandle tickResetTask;
    private TaskHandle lagCheckTask;

    // Configuration
    private int maxExtendPerChunkPerTick = 16;
    private int maxRetractPerChunkPerTick = 16;
    private int lagMaxExtendPerChunkPerTick = 6;
    private int lagMaxRetractPerChunkPerTick = 6;
    private boolean lagAware = true;
    private double lagTpsThreshold = 16.0;

    private final Set<String> disabledWorlds = new HashSet<>();

    /**
     * Written by the async lag task and read by the event handlers; volatile makes each write
     * visible to those handlers.
     */
    private volatile boolean lagModeActive = false;

    public PistonLimiterModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String displayName() {
        return "Piston Limiter";
    }

    @Override
    protected void onEnable() throws Exception {
        // Config is read before registering, so the first piston event already sees the configured
        // caps and worlds.
        readConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        startTasks();
    }

    @Override
    public void reload() {
        // Stopping before the re-read means a lag task is running afterwards only if the new
        // config enables it.
        stopTasks();
        readConfig();
        startTasks();
    }

    @Override
    protected void onDisable() throws Exception {
        HandlerList.unregisterAll(this);
        stopTasks();
        // Clears counts so a later re-enable starts every chunk from zero.
        extendCounts.clear();
        retractCounts.clear();
    }

    // ------------------------------------------------------------------
    // Task management
    // ------------------------------------------------------------------

    private void startTasks() {
        // Clear per-chunk counters every server tick
        tickResetTask = plugin.scheduler().repeatGlobal(1L, 1L, new Runnable() {
            @Override
            public void run() {
                // Both maps are emptied together, so extend and retract budgets renew on the same
                // tick.
                extendCounts.clear();
                retractCounts.clear();
            }
        });

        if (lagAware) {
            // The first check runs after 100 ticks; until then lagModeActive keeps the false value
            // set by readConfig.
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

    // ------------------------------------------------------------------
    // Event handlers — hot path
    // ------------------------------------------------------------------

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPistonExtend(BlockPistonExtendEvent event) {
        String worldName = event.getBlock().getWorld().getName().toLowerCase();
        // readConfig stores world names in lowercase, so this check ignores the case of the world
        // name.
        if (disabledWorlds.contains(worldName)) return;

        Chunk chunk = event.getBlock().getChunk();
        long key = chunkKey(chunk.getX(), chunk.getZ());
        // The flag is read once per event, so a mode change applies from the next event.
        int cap = lagModeActive ? lagMaxExtendPerChunkPerTick : maxExtendPerChunkPerTick;

        // With cap 16, the first 16 extensions in a chunk within one tick pass and the 17th is
        // cancelled; cancelled events still raise the count.
        if (increment(extendCounts, key) > cap) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onPistonRetract(BlockPistonRetractEvent event) {
        String worldName = event.getBlock().getWorld().getName().toLowerCase();
        if (disabledWorlds.contains(worldName)) return;

        Chunk chunk = event.getBlock().getChunk();
        long key = chunkKey(chunk.getX(), chunk.getZ());
        // Retractions are counted in their own map, so extensions never use up the retract budget.
        int cap = lagModeActive ? lagMaxRetractPerChunkPerTick : maxRetractPerChunkPerTick;

        if (increment(retractCounts, key) > cap) {
            event.setCancelled(true);
        }
    }

    /** Increment the counter for the given chunk key and return the new value. */
    private static int increment(ConcurrentHashMap<Long, AtomicInteger> map, long key) {
        // The plain get covers the common case where the chunk already has a counter. When two
        // callers both find none, putIfAbsent lets only one new counter into the map, and the
        // other caller takes the one that got in.
        AtomicInteger counter = map.get(key);
        if (counter == null) {
            AtomicInteger fresh = new AtomicInteger(0);
            AtomicInteger existing = map.putIfAbsent(key, fresh);
            counter = existing != null ? existing : fresh;
        }
        return counter.incrementAndGet();
    }

    // ------------------------------------------------------------------
    // Key encoding
    // ------------------------------------------------------------------

    private static long chunkKey(int x, int z) {
        // Same layout as in the physics limiter: x in the low 32 bits and z in the high 32, masked
        // so a negative x does not overwrite z.
        return ((long) x & 0xFFFFFFFFL) | (((long) z & 0xFFFFFFFFL) << 32);
    }

    // ------------------------------------------------------------------
    // Lag detection
    // ------------------------------------------------------------------

    private void checkLag() {
        PerformanceMonitorModule monitor = monitor();
        if (monitor == null) {
            // With no enabled monitor module the normal caps apply.
            lagModeActive = false;
            return;
        }
        // The comparison is strict, so a TPS exactly equal to the threshold keeps the normal caps.
        lagModeActive = monitor.snapshot().tps1m < lagTpsThreshold;
    }

    private PerformanceMonitorModule monitor() {
        // The lookup uses the id "monitor"; a module that is missing, of another type or disabled
        // gives null.
        var candidate = plugin.moduleManager().all().get("monitor");
        return (candidate instanceof PerformanceMonitorModule m && m.isEnabled()) ? m : null;
    }

    // ------------------------------------------------------------------
    // Config
    // ------------------------------------------------------------------

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        // Extend and retract each have a normal cap and a lag cap, read under separate config keys
        // with the same default given to both the read and the validator.
        maxExtendPerChunkPerTick = v.positiveInt(
                "extend.max_per_chunk_per_tick",
                cfg.getInt("extend.max_per_chunk_per_tick", 16), 16);

        lagMaxExtendPerChunkPerTick = v.positiveInt(
                "extend.lag_max_per_chunk_per_tick",
                cfg.getInt("extend.lag_max_per_chunk_per_tick", 6), 6);

        maxRetractPerChunkPerTick = v.positiveInt(
                "retract.max_per_chunk_per_tick",
                cfg.getInt("retract.max_per_chunk_per_tick", 16), 16);

        lagMaxRetractPerChunkPerTick = v.positiveInt(
                "retract.lag_max_per_chunk_per_tick",
                cfg.getInt("retract.lag_max_per_chunk_per_tick", 6), 6);

        lagAware = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold = v.positiveDouble(
                "lag_aware.tps_threshold",
                cfg.getDouble("lag_aware.tps_threshold", 16.0), 16.0);

        // Clearing first makes a reload replace the world list rather than add to it; null entries
        // are skipped.
        disabledWorlds.clear();
        List<String> worlds = cfg.getStringList("disabled_worlds");
        for (String w : worlds) {
            if (w != null) disabledWorlds.add(w.toLowerCase());
        }

        // Every config read returns to the normal caps until the next lag check sets the flag
        // again.
        lagModeActive = false;
    }
}
