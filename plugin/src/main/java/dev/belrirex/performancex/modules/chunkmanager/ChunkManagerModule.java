/*
 * Manages chunk lifecycle by tracking when each chunk was last seen, limiting load bursts and
 * unloading idle chunks. Each chunk load records an access time and, when rate limiting is on,
 * counts against per-tick and per-second limits; loads over a limit get a deferred unload on the
 * global scheduler. A repeating sweep walks every world, first trimming worlds over their chunk
 * cap, then unloading chunks that are away from players, outside spawn protection and optional
 * Lands claims, and idle past the grace period. A second repeating task zeroes the per-tick
 * counter. readConfig must run before startTasks so the sweep uses the configured interval.
 */
package dev.belrirex.performancex.modules.chunkmanager;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.integrations.LandsIntegration;
import dev.belrirex.performancex.modules.chunkmanager.commands.ChunksSubcommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;

/**
 * Smart chunk lifecycle manager. Unloads stale chunks that are far from
 * players, caps loads per tick/second to avoid chunk-burst lag, and
 * protects spawn chunks from unloading.
 */
public final class ChunkManagerModule extends AbstractModule implements Listener {

    /**
     * Returned by id() and used as the key for this module's configuration in readConfig.
     */
    public static final String ID = "chunk-manager";

    // ── Tracking ──────────────────────────────────────────────────────────
    /** Last access timestamp (epoch ms) for each loaded chunk, keyed by packed long. */
    private final ConcurrentHashMap<Long, Long> chunkLastAccess = new ConcurrentHashMap<>();
    /**
     * Incremented by every rate-limited load in onChunkLoad and zeroed by tickResetTask, so it
     * counts loads since the last tick reset.
     */
    private final AtomicInteger loadsThisTick = new AtomicInteger(0);
    /**
     * Zeroed inside onChunkLoad when the wall-clock second changes rather than by a task, so it
     * only rolls over when a load arrives.
     */
    private final AtomicInteger loadsThisSecond = new AtomicInteger(0);
    /**
     * Epoch second of the current window; starting at 0 makes the first load always open a new
     * window.
     */
    private volatile long currentSecond = 0;

    // ── Background tasks ──────────────────────────────────────────────────
    private TaskHandle sweepTask;
    /**
     * Both handles are nulled by stopTasks, so calling it twice is harmless.
     */
    private TaskHandle tickResetTask;

    // ── Config ────────────────────────────────────────────────────────────
    private boolean staleUnloadEnabled = true;
    /**
     * Square radius in chunks: with 8, a 17 by 17 block of chunks centred on each player's chunk
     * is kept loaded.
     */
    private int playerRadiusChunks = 8;
    /**
     * Held in milliseconds; config gives seconds, so 30 becomes 30000. Three times this value is
     * also the pruning age in cleanupAccessMap.
     */
    private long gracePeriodMs = 30000L;
    private boolean protectSpawnChunks = true;
    /**
     * Only has an effect when the integration manager returns a Lands integration.
     */
    private boolean protectClaimedChunks = false;

    /**
     * These normal limits apply only while lagThrottleActive is false.
     */
    private boolean loadRateLimitEnabled = true;
    private int maxLoadsPerTick = 4;
    private int maxLoadsPerSecond = 40;

    /** Whether lag-aware mode is active. */
    private volatile boolean lagThrottleActive = false;
    /**
     * These replace maxLoadsPerTick and maxLoadsPerSecond while lagThrottleActive is true.
     */
    private int lagMaxPerTick = 1;
    private int lagMaxPerSecond = 10;

    /**
     * Per-world caps are keyed by lowercase world name; worlds without an entry use
     * defaultChunkCap.
     */
    private boolean worldChunkCapsEnabled = false;
    private int defaultChunkCap = 5000;
    private final Map<String, Integer> perWorldChunkCaps = new HashMap<>();

    /**
     * Config gives seconds times 20 ticks, so 10 seconds becomes 200 ticks; a change only takes
     * effect when tasks are restarted.
     */
    private long sweepIntervalTicks = 200L;
    /**
     * Lowercase names; these worlds skip rate limiting and the sweep, but onChunkLoad still
     * records their access times.
     */
    private final Set<String> disabledWorlds = new HashSet<>();

    // ── Statistics ────────────────────────────────────────────────────────
    private volatile int lastUnloadedCount;
    /**
     * Reset when a new second begins, so it counts loads over a limit since the last rollover.
     */
    private volatile int lastBlockedLoads;

    public ChunkManagerModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String displayName() {
        return "Chunk Manager";
    }

    @Override
    protected void onEnable() throws Exception {
        readConfig();
        // The listener is registered once here and stays registered across reload.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        startTasks();
        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(new ChunksSubcommand(plugin));
        }
    }

    @Override
    public void reload() {
        // Tasks are stopped before rereading so the old sweep period is cancelled and startTasks
        // schedules with the new one.
        stopTasks();
        readConfig();
        startTasks();
    }

    @Override
    protected void onDisable() throws Exception {
        // Unregistering first stops new loads from repopulating the map after it is cleared below.
        HandlerList.unregisterAll(this);
        stopTasks();
        chunkLastAccess.clear();
        // Any failure while unregistering the subcommand is swallowed so disabling still
        // completes.
        try { if (plugin.rootCommand() != null) plugin.rootCommand().unregister("chunks"); } catch (Throwable ignored) {}
    }

    // ── Public API ────────────────────────────────────────────────────────

    public void enableLagThrottle() { lagThrottleActive = true; }
    /**
     * The flag is read on each load, so a toggle applies from the next chunk load.
     */
    public void disableLagThrottle() { lagThrottleActive = false; }
    public boolean isLagThrottleActive() { return lagThrottleActive; }

    /** Trigger an immediate sweep. */
    public void triggerSweep() { sweepStaleChunks(); }

    /**
     * Includes chunks removed by cap enforcement as well as stale unloads from the most recent
     * sweep.
     */
    public int lastUnloadedCount() { return lastUnloadedCount; }
    public int lastBlockedLoads() { return lastBlockedLoads; }

    // ── Event handling ────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChunkLoad(ChunkLoadEvent event) {
        Chunk chunk = event.getChunk();
        // Packed key combining a world-name hash with chunk coordinates; see chunkKey.
        long key = chunkKey(chunk);

        // Track access
        chunkLastAccess.put(key, System.currentTimeMillis());

        // Access is recorded before this check, so the sweep grace period still works when rate
        // limiting is off.
        if (!loadRateLimitEnabled) return;

        // Check disabled worlds
        if (disabledWorlds.contains(chunk.getWorld().getName().toLowerCase())) return;

        // Rate limit — reset second counter if needed
        long nowSec = System.currentTimeMillis() / 1000;
        // Example: a load at 1000.9 s and another at 1001.0 s give nowSec 1000 then 1001, so the
        // second load resets the window.
        if (nowSec != currentSecond) {
            currentSecond = nowSec;
            lastBlockedLoads = 0;
            loadsThisSecond.set(0);
        }

        // Both counters are incremented before comparing, so with a per-tick limit of 4 the fifth
        // load in a tick gives 5 > 4 and is handled as blocked.
        int tickCount = loadsThisTick.incrementAndGet();
        int secCount = loadsThisSecond.incrementAndGet();

        // Limits are chosen per load, so switching lag mode mid-second keeps the counts already
        // accumulated.
        int effectivePerTick = lagThrottleActive ? lagMaxPerTick : maxLoadsPerTick;
        int effectivePerSecond = lagThrottleActive ? lagMaxPerSecond : maxLoadsPerSecond;

        // The load itself is not cancelled; instead an unload of that chunk is queued to run
        // later.
        if (tickCount > effectivePerTick || secCount > effectivePerSecond) {
            lastBlockedLoads++;
            // Schedule the unload on the global scheduler
            final World world = chunk.getWorld();
            final int cx = chunk.getX();
            final int cz = chunk.getZ();
            plugin.scheduler().runGlobal(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The chunk may already be gone by the time the task runs, so it is
                        // checked first.
                        if (world.isChunkLoaded(cx, cz)) {
                            Chunk c = world.getChunkAt(cx, cz);
                            // Unloads if the chunk has no entities, or if no player is within 2
                            // chunks; only a chunk holding entities with a player nearby is kept.
                            // The true argument asks the server to save it.
                            if (c.getEntities().length == 0 || !hasPlayerNearby(world, cx, cz, 2)) {
                                world.unloadChunk(cx, cz, true);
                            }
                        }
                    } catch (Throwable ignored) { }
                }
            });
        }
    }

    // ── Background tasks ──────────────────────────────────────────────────

    private void startTasks() {
        // Periodic sweep for stale chunks
        sweepTask = plugin.scheduler().repeatGlobal(sweepIntervalTicks, sweepIntervalTicks,
                new Runnable() {
                    // First run comes after one interval, then repeats at that interval on the
                    // global scheduler.
                    @Override
                    public void run() {
                        sweepStaleChunks();
                    }
                });

        // Reset per-tick counter each tick
        tickResetTask = plugin.scheduler().repeatGlobal(1L, 1L, new Runnable() {
            // Runs every tick so loadsThisTick measures loads within a single tick.
            @Override
            public void run() {
                loadsThisTick.set(0);
            }
        });
    }

    /**
     * Cancels each handle that exists and clears it.
     */
    private void stopTasks() {
        if (sweepTask != null) {
            sweepTask.cancel();
            sweepTask = null;
        }
        if (tickResetTask != null) {
            tickResetTask.cancel();
            tickResetTask = null;
        }
    }

    /**
     * Walks all worlds, enforces chunk caps, unloads idle chunks, records the count and then
     * prunes the access map.
     */
    private void sweepStaleChunks() {
        // Disabling stale unload also skips cap enforcement and map pruning, since both run only
        // inside this method.
        if (!staleUnloadEnabled) return;
        long now = System.currentTimeMillis();
        int unloaded = 0;

        for (World world : Bukkit.getWorlds()) {
            String worldName = world.getName().toLowerCase();
            if (disabledWorlds.contains(worldName)) continue;

            // Check world chunk caps first
            if (worldChunkCapsEnabled) {
                // Example: with 5200 loaded chunks and a cap of 5000, unloadExcess is asked to
                // remove 200.
                int cap = perWorldChunkCaps.containsKey(worldName)
                        ? perWorldChunkCaps.get(worldName) : defaultChunkCap;
                Chunk[] loaded = world.getLoadedChunks();
                if (loaded.length > cap) {
                    unloaded += unloadExcess(world, loaded, loaded.length - cap);
                }
            }

            // Sweep stale chunks around players
            List<int[]> playerChunks = new ArrayList<>();
            // Shifting block coordinates right by 4 gives chunk coordinates and floors negatives,
            // so block x of -1 maps to chunk -1.
            for (Player p : world.getPlayers()) {
                Location loc = p.getLocation();
                playerChunks.add(new int[]{loc.getBlockX() >> 4, loc.getBlockZ() >> 4});
            }

            // Loaded chunks are fetched again so chunks just removed by cap enforcement are not
            // revisited.
            for (Chunk chunk : world.getLoadedChunks()) {
                int cx = chunk.getX();
                int cz = chunk.getZ();

                // Protect spawn chunks
                if (protectSpawnChunks && isSpawnChunk(world, cx, cz)) continue;

                // Skip if any player is within radius
                if (isNearAnyPlayer(playerChunks, cx, cz, playerRadiusChunks)) {
                    // Update last-access
                    chunkLastAccess.put(chunkKey(chunk), now);
                    // Refreshing the time here restarts the grace period once players move away.
                    continue;
                }

                // Protect Lands claimed chunks if configured
                if (protectClaimedChunks && plugin.integrationManager() != null) {
                    // Looked up per chunk; a null result leaves the chunk open to unloading.
                    LandsIntegration lands = plugin.integrationManager().as("lands", LandsIntegration.class);
                    if (lands != null) {
                        // Only the chunk's corner block at height 64 is tested for a claim.
                        Location chunkLoc = new Location(world, cx << 4, 64, cz << 4);
                        if (lands.isInsideClaim(chunkLoc)) continue;
                    }
                }

                // Check grace period
                long key = chunkKey(chunk);
                Long lastAccess = chunkLastAccess.get(key);
                // A chunk with no recorded access gets one now and survives at least one more
                // grace period.
                if (lastAccess == null) {
                    chunkLastAccess.put(key, now);
                    continue; // grant grace period
                }
                // Example: with a 30000 ms grace period and last access 20000 ms ago, 20000 <
                // 30000 so the chunk stays.
                if (now - lastAccess < gracePeriodMs) continue;

                // Unload
                try {
                    // The key is dropped only when the server reports a successful unload.
                    if (world.unloadChunk(cx, cz, true)) {
                        chunkLastAccess.remove(key);
                        unloaded++;
                    }
                } catch (Throwable t) {
                    // Safety: never crash the sweep
                }
            }
        }

        // Published for lastUnloadedCount after all worlds are processed.
        lastUnloadedCount = unloaded;

        // Prune access-map entries older than three grace periods
        cleanupAccessMap();
    }

    /**
     * Unloads chunks in array order, skipping spawn-protected and near-player chunks, until excess
     * unloads succeed. Grace periods and claims are not checked, and the return can be below
     * excess if too few chunks qualify.
     */
    private int unloadExcess(World world, Chunk[] loaded, int excess) {
        int unloaded = 0;
        // Unload chunks away from players and spawn until the excess is removed
        List<int[]> playerChunks = new ArrayList<>();
        for (Player p : world.getPlayers()) {
            Location loc = p.getLocation();
            playerChunks.add(new int[]{loc.getBlockX() >> 4, loc.getBlockZ() >> 4});
        }

        for (Chunk chunk : loaded) {
            // Stops as soon as enough chunks have been removed.
            if (unloaded >= excess) break;
            int cx = chunk.getX();
            int cz = chunk.getZ();
            if (protectSpawnChunks && isSpawnChunk(world, cx, cz)) continue;
            if (isNearAnyPlayer(playerChunks, cx, cz, playerRadiusChunks)) continue;
            try {
                if (world.unloadChunk(cx, cz, true)) {
                    chunkLastAccess.remove(chunkKey(chunk));
                    unloaded++;
                }
            } catch (Throwable ignored) { }
        }
        return unloaded;
    }

    /**
     * Drops entries older than three grace periods, e.g. 90 s with a 30 s grace; chunks near
     * players are refreshed each sweep, so their entries persist.
     */
    private void cleanupAccessMap() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<Long, Long>> pruneIt = chunkLastAccess.entrySet().iterator();
        while (pruneIt.hasNext()) {
            Map.Entry<Long, Long> entry = pruneIt.next();
            if (now - entry.getValue() > gracePeriodMs * 3) {
                pruneIt.remove();
            }
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    private boolean hasPlayerNearby(World world, int cx, int cz, int radius) {
        // Reads live player locations, unlike isNearAnyPlayer, because it runs later from a
        // scheduled task.
        for (Player p : world.getPlayers()) {
            int px = p.getLocation().getBlockX() >> 4;
            int pz = p.getLocation().getBlockZ() >> 4;
            if (Math.abs(px - cx) <= radius && Math.abs(pz - cz) <= radius) {
                return true;
            }
        }
        return false;
    }

    /**
     * Square test on precomputed player chunk positions; an empty list returns false.
     */
    private static boolean isNearAnyPlayer(List<int[]> playerChunks, int cx, int cz, int radius) {
        int n = playerChunks.size();
        for (int i = 0; i < n; i++) {
            int[] pc = playerChunks.get(i);
            if (Math.abs(pc[0] - cx) <= radius && Math.abs(pc[1] - cz) <= radius) {
                return true;
            }
        }
        return false;
    }

    /**
     * Protects a 19 by 19 square of chunks centred on the chunk containing the world spawn.
     */
    private boolean isSpawnChunk(World world, int cx, int cz) {
        Location spawn = world.getSpawnLocation();
        int sx = spawn.getBlockX() >> 4;
        int sz = spawn.getBlockZ() >> 4;
        // Protect chunks within 9 chunks of the spawn chunk
        return Math.abs(cx - sx) <= 9 && Math.abs(cz - sz) <= 9;
    }

    /**
     * Packs the low 16 bits of the world name hash into the top bits, then 24 bits each of x and
     * z. Coordinates are masked, so chunk x of -1 is stored as 0xFFFFFF.
     */
    private static long chunkKey(Chunk chunk) {
        int cx = chunk.getX();
        int cz = chunk.getZ();
        // Include world hash to avoid collisions across worlds
        long wh = chunk.getWorld().getName().hashCode() & 0xFFFFL;
        return (wh << 48) | ((cx & 0xFFFFFFL) << 24) | (cz & 0xFFFFFFL);
    }

    // ── Configuration ─────────────────────────────────────────────────────

    private void readConfig() {
        // A fresh validator per read; each numeric setting passes through it with its default as
        // the fallback.
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        // Stale unload
        ConfigurationSection stale = cfg.getConfigurationSection("stale_unload");
        // When a section is absent, its fields keep their current values, either the initial
        // defaults or those from the previous read.
        if (stale != null) {
            staleUnloadEnabled = stale.getBoolean("enabled", true);
            playerRadiusChunks = v.positiveInt("stale_unload.player_radius_chunks",
                    stale.getInt("player_radius_chunks", 8), 8);
            // Seconds are converted to milliseconds for comparison with currentTimeMillis
            // differences.
            gracePeriodMs = v.positiveLong("stale_unload.grace_period_seconds",
                    stale.getLong("grace_period_seconds", 30), 30) * 1000;
            protectSpawnChunks = stale.getBoolean("protect_spawn_chunks", true);
            protectClaimedChunks = stale.getBoolean("protect_claimed_chunks", false);
        }

        // Load rate limit
        ConfigurationSection loadRate = cfg.getConfigurationSection("load_rate_limit");
        if (loadRate != null) {
            loadRateLimitEnabled = loadRate.getBoolean("enabled", true);
            maxLoadsPerTick = v.positiveInt("load_rate_limit.max_loads_per_tick",
                    loadRate.getInt("max_loads_per_tick", 4), 4);
            maxLoadsPerSecond = v.positiveInt("load_rate_limit.max_loads_per_second",
                    loadRate.getInt("max_loads_per_second", 40), 40);
        }

        // World chunk caps
        ConfigurationSection wcc = cfg.getConfigurationSection("world_chunk_caps");
        if (wcc != null) {
            worldChunkCapsEnabled = wcc.getBoolean("enabled", false);
            defaultChunkCap = v.positiveInt("world_chunk_caps.default",
                    wcc.getInt("default", 5000), 5000);
            // Per-world caps are cleared only when the world_chunk_caps section exists.
            perWorldChunkCaps.clear();
            ConfigurationSection pw = wcc.getConfigurationSection("per_world");
            if (pw != null) {
                for (String key : pw.getKeys(false)) {
                    // Keys are lowercased to match the lowercased world names used in the sweep
                    // lookup.
                    perWorldChunkCaps.put(key.toLowerCase(), pw.getInt(key, defaultChunkCap));
                }
            }
        }

        // Sweep interval
        sweepIntervalTicks = v.positiveLong("sweep_interval_seconds",
                cfg.getLong("sweep_interval_seconds", 10), 10) * 20L;

        // Lag-aware overrides
        ConfigurationSection lagAware = cfg.getConfigurationSection("lag_aware");
        // Without this section, the lag limits keep their prior values of 1 per tick and 10 per
        // second.
        if (lagAware != null) {
            lagMaxPerTick = v.positiveInt("lag_aware.max_per_tick", lagAware.getInt("max_per_tick", 1), 1);
            lagMaxPerSecond = v.positiveInt("lag_aware.max_per_second", lagAware.getInt("max_per_second", 10), 10);
        }

        // Disabled worlds
        disabledWorlds.clear();
        // The set is rebuilt on every read, so worlds removed from the list become active again
        // after reload.
        for (String w : cfg.getStringList("disabled_worlds")) {
            if (w != null) disabledWorlds.add(w.toLowerCase());
        }
    }
}
