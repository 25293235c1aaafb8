/*
 * Throttles block physics by counting each BlockPhysicsEvent per world and per chunk, and
 * cancelling the event once that count passes the current cap. Events in disabled worlds, and
 * events on materials outside the tracked set (unless all materials are tracked), are neither
 * counted nor cancelled. A global task resets every counter each tick, so the cap works as a
 * per-tick budget. When lag awareness is on, an async task feeds the monitor module's one-minute
 * TPS into an AdaptiveThreshold every 100 ticks, and while that threshold reports active the lower
 * lag cap replaces the normal one. readConfig must run before startTasks, since whether the lag
 * task starts depends on lagAware.
 */
package dev.belrirex.performancex.modules.physicslimiter;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.perf.AdaptiveThreshold;
import dev.belrirex.performancex.core.perf.StripedTickCounter;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPhysicsEvent;

/**
 * Limits the number of {@link BlockPhysicsEvent} firings per chunk per tick.
 *
 * <p>Cancels physics updates on tracked block types when the per-chunk tick counter
 * exceeds the configured threshold.</p>
 */
public final class PhysicsLimiterModule extends AbstractModule implements Listener {

    /**
     * Used both as the config section name and as the label for validation messages.
     */
    public static final String ID = "physics-limiter";

    /** One counter per world, so chunks with equal coordinates in different worlds count apart. */
    private final Map<UUID, StripedTickCounter> worldCounters = new ConcurrentHashMap<>();
    private TaskHandle tickResetTask;
    private TaskHandle lagCheckTask;

    // Config
    private int maxPerChunkPerTick = 500;
    /**
     * Cap used instead of maxPerChunkPerTick while lagThreshold reports active.
     */
    private int lagMaxPerChunkPerTick = 200;
    private boolean lagAware = true;
    /**
     * TPS value given to the AdaptiveThreshold built in readConfig.
     */
    private double lagTpsThreshold = 15.0;

    /** Whether to track all material types, or only the configured subset. */
    private boolean trackAllMaterials = false;
    /** Materials to filter when {@link #trackAllMaterials} is {@code false}. */
    private final Set<Material> trackedMaterials = new HashSet<>();
    /** Worlds where physics limiting is disabled (lowercase names). */
    private final Set<String> disabledWorlds = new HashSet<>();

    /**
     * Placeholder only: readConfig replaces it before events are registered, so the handler never
     * consults this instance.
     */
    private AdaptiveThreshold lagThreshold = new AdaptiveThreshold(16.0);

    public PhysicsLimiterModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() { return ID; }

    @Override
    public String displayName() { return "Physics Limiter"; }

    @Override
    protected void onEnable() throws Exception {
        // Config is read before registering, so the first handled event already uses the
        // configured caps, materials and worlds.
        readConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        startTasks();
    }

    @Override
    public void reload() {
        // Tasks are stopped before re-reading, so a lag task started under the old lagAware value
        // is not left running; the per-world counters themselves are kept.
        stopTasks();
        readConfig();
        startTasks();
    }

    @Override
    protected void onDisable() throws Exception {
        // Unregistering first means no event can count against counters after their reset task is
        // gone.
        HandlerList.unregisterAll(this);
        stopTasks();
        // Clears counts so that a later re-enable starts every chunk from zero.
        for (StripedTickCounter c : worldCounters.values()) c.reset();
    }

    // ------------------------------------------------------------------
    // Task management
    // ------------------------------------------------------------------

    private void startTasks() {
        // Tick reset every server tick
        tickResetTask = plugin.scheduler().repeatGlobal(1L, 1L, new Runnable() {
            @Override
            public void run() {
                // Without this per-tick reset, counts would build up across ticks and chunks would
                // stay throttled for good.
                for (StripedTickCounter c : worldCounters.values()) c.reset();
            }
        });

        // With lag awareness off, no task samples lagThreshold.
        if (lagAware) {
            // Lag check every 100 ticks
            lagCheckTask = plugin.scheduler().repeatAsync(100L, 100L, new Runnable() {
                @Override
                public void run() {
                    checkLag();
                }
            });
        }
    }

    private void stopTasks() {
        if (tickResetTask != null) { tickResetTask.cancel(); tickResetTask = null; }
        if (lagCheckTask != null) { lagCheckTask.cancel(); lagCheckTask = null; }
    }

    // ------------------------------------------------------------------
    // Event handler — hot path
    // ------------------------------------------------------------------

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onBlockPhysics(BlockPhysicsEvent event) {
        // Skip disabled worlds
        String worldName = event.getBlock().getWorld().getName().toLowerCase();
        // readConfig stores world names in lowercase, so this check ignores the case of the world
        // name.
        if (disabledWorlds.contains(worldName)) {
            return;
        }

        // Then check material type
        Material mat = event.getBlock().getType();
        // This filter runs before any counting, so untracked materials never use up a chunk's
        // budget.
        if (!trackAllMaterials && !trackedMaterials.contains(mat)) {
            return;
        }

        Chunk chunk = event.getBlock().getChunk();
        long key = chunkKey(chunk.getX(), chunk.getZ());
        // Keyed by world UID, so the chunk at 0,0 in two worlds gets two separate counts; a
        // world's counter is created on its first counted event.
        StripedTickCounter counter = worldCounters.computeIfAbsent(
                event.getBlock().getWorld().getUID(), k -> new StripedTickCounter());
        // The mode is read once per event, so a lag-state change takes effect on the next event.
        int cap = lagThreshold.shouldActivate() ? lagMaxPerChunkPerTick : maxPerChunkPerTick;

        // Cancel once this chunk's count for the current tick exceeds the cap
        if (counter.incrementAndGet(key) > cap) {
            // With cap 500, events 1 to 500 in one chunk and tick pass and the 501st is cancelled;
            // cancelled events still raise the count.
            event.setCancelled(true);
        }
    }

    // ------------------------------------------------------------------
    // Key encoding
    // ------------------------------------------------------------------

    private static long chunkKey(int x, int z) {
        // Puts x in the low 32 bits and z in the high 32. The masks stop a negative x from filling
        // the upper half with sign bits; for example, x = -1 and z = 2 give 0x00000002FFFFFFFF.
        return ((long) x & 0xFFFFFFFFL) | (((long) z & 0xFFFFFFFFL) << 32);
    }

    // ------------------------------------------------------------------
    // Lag detection
    // ------------------------------------------------------------------

    private void checkLag() {
        PerformanceMonitorModule monitor = monitor();
        // Without an enabled monitor module no sample is taken, and lagThreshold keeps whatever
        // state it last had.
        if (monitor == null) return;
        lagThreshold.sample(monitor.snapshot().tps1m);
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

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
        // Each numeric setting is read with a default, and that same default is also passed to the
        // validator.
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        maxPerChunkPerTick = v.positiveInt(
                "max_per_chunk_per_tick",
                cfg.getInt("max_per_chunk_per_tick", 500), 500);

        lagAware = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold = v.positiveDouble(
                "lag_aware.tps_threshold",
                cfg.getDouble("lag_aware.tps_threshold", 15.0), 15.0);
        // A fresh threshold on every read means a reload drops any samples taken before it.
        lagThreshold = new AdaptiveThreshold(lagTpsThreshold);
        lagMaxPerChunkPerTick = v.positiveInt(
                "lag_aware.max_per_chunk_per_tick",
                cfg.getInt("lag_aware.max_per_chunk_per_tick", 200), 200);

        // Material filter
        trackAllMaterials = cfg.getBoolean("track_all_materials", false);
        // Clearing first makes a reload replace the material set rather than add to it.
        trackedMaterials.clear();
        List<String> mats = cfg.getStringList("tracked_materials");
        for (String name : mats) {
            try {
                // Uppercasing lets config entries such as "sand" match enum constants; unknown
                // names are logged and skipped without stopping the loop.
                Material m = Material.valueOf(name.toUpperCase());
                trackedMaterials.add(m);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("[PhysicsLimiter] Unknown material: " + name);
            }
        }

        // If empty and not tracking all, use defaults
        if (trackedMaterials.isEmpty() && !trackAllMaterials) {
            loadDefaultMaterials();
        }

        // Disabled worlds
        disabledWorlds.clear();
        List<String> worlds = cfg.getStringList("disabled_worlds");
        for (String w : worlds) {
            // A null entry is skipped, so it cannot break the lowercase call.
            if (w != null) {
                disabledWorlds.add(w.toLowerCase());
            }
        }
    }

    private void loadDefaultMaterials() {
        // Names that do not exist on the running server throw IllegalArgumentException and are
        // skipped silently, so the list can cover several game versions.
        String[] defaults = {
                "SAND", "GRAVEL", "ANVIL", "DRAGON_EGG",
                "CONCRETE_POWDER",
                "WATER", "LAVA", "STATIONARY_WATER", "STATIONARY_LAVA",
                "REDSTONE_WIRE", "REDSTONE", "POWERED_RAIL", "DETECTOR_RAIL", "ACTIVATOR_RAIL",
                "PISTON", "STICKY_PISTON", "PISTON_EXTENSION", "PISTON_HEAD",
                "TNT"
        };
        for (String name : defaults) {
            try {
                Material m = Material.valueOf(name.toUpperCase());
                trackedMaterials.add(m);
            } catch (IllegalArgumentException ignored) {
                // Material may not exist in this version
            }
        }
    }

}
