/*
 * Loads chunks ahead of a moving player by taking the horizontal direction of each chunk-crossing
 * move and requesting the next chunks along it through Paper's async chunk loading. On enable or
 * reload the module reads its config first. Only when the async API exists does it register itself
 * as a listener and, if lag-aware mode is on, start a once-per-second TPS sampler. The move
 * handler applies filters in a fixed order before any chunk requests: world, low TPS, then a
 * per-player fixed-window rate limit. stopListeners undoes everything that startListeners set up
 * and wipes the rate-limit map, and reload and disable both call it first.
 */
package dev.belrirex.performancex.modules.asyncprefetch;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.perf.AdaptiveThreshold;
import dev.belrirex.performancex.core.perf.PaperFastPaths;
import dev.belrirex.performancex.core.scheduler.TaskHandle;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Async Chunk Prefetch — predicts where players are moving and asynchronously
 * loads chunks ahead of arrival so they stream in before the player reaches them.
 *
 * <p>Listens to {@link PlayerMoveEvent} at {@link EventPriority#MONITOR}, extrapolates
 * the player's heading using the delta between the from/to positions, and calls
 * {@link dev.belrirex.performancex.core.perf.PaperFastPaths#getChunkAtAsync}
 * for each predicted chunk within reach that is not yet loaded.
 *
 * <p><b>Graceful no-op on Spigot:</b> if Paper's async chunk API is absent, the
 * module logs a warning and registers no listeners.
 */
public final class AsyncChunkPrefetchModule extends AbstractModule implements Listener {

    /**
     * Used both as the module id and as the key for this module's config file.
     */
    public static final String ID = "async-chunk-prefetch";

    /**
     * Reset by readConfig on each enable and reload; positive values fall back to 3 and 2 through
     * the validator.
     */
    private int maxPrefetchPerSecond;
    private int predictionDistanceChunks;
    private boolean lagAwareEnabled;
    private double lagAwareTpsThreshold;
    /**
     * Exact, case-sensitive world names, rebuilt as a new set on every readConfig.
     */
    private Set<String> disabledWorlds;

    /** Per-player rate limit record: {@code long[]{windowStart, count}}. */
    private final ConcurrentHashMap<UUID, long[]> rateLimits = new ConcurrentHashMap<UUID, long[]>();

    /**
     * Non-null only while lag-aware mode is running; the move handler checks for null before use.
     */
    private AdaptiveThreshold tpsThreshold;
    private TaskHandle tpsSampleTask;
    /**
     * Tracks registration so stopListeners unregisters only what was registered.
     */
    private boolean listenerRegistered;

    public AsyncChunkPrefetchModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String id()          { return ID; }
    @Override public String displayName() { return "Async Chunk Prefetch"; }

    @Override
    protected void onEnable() throws Exception {
        // Config is read before the API check, so the fields are populated even when the module
        // then does nothing.
        readConfig();
        if (!PaperFastPaths.hasAsyncChunkLoading()) {
            plugin.getLogger().warning(
                "[AsyncChunkPrefetch] Paper async chunk API not available. "
                + "Module will no-op on this server (Spigot/CraftBukkit).");
            return;
        }
        startListeners();
    }

    @Override
    public void reload() {
        // Stopping first prevents a second listener registration and a second sampler task.
        stopListeners();
        readConfig();
        if (!PaperFastPaths.hasAsyncChunkLoading()) {
            return;
        }
        startListeners();
    }

    @Override
    protected void onDisable() throws Exception {
        stopListeners();
        rateLimits.clear();
    }

    // ------------------------------------------------------------------ //
    //  Event handler                                                       //
    // ------------------------------------------------------------------ //

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        // Skip if the chunk did not change
        Location from = event.getFrom();
        Location to   = event.getTo();
        // getTo can be null, and without it there is no destination to extrapolate from.
        if (to == null) {
            return;
        }

        // Shifting right by 4 turns block coordinates into chunk coordinates. The arithmetic shift
        // floors negatives, so block -1 maps to chunk -1, not 0.
        int fromCx = from.getBlockX() >> 4;
        int fromCz = from.getBlockZ() >> 4;
        int toCx   = to.getBlockX()   >> 4;
        int toCz   = to.getBlockZ()   >> 4;
        // Moves within one chunk are ignored, so only chunk-boundary crossings are counted or
        // trigger requests.
        if (fromCx == toCx && fromCz == toCz) {
            return;
        }

        World world = to.getWorld();
        if (world == null) {
            return;
        }

        // Disabled world check
        if (disabledWorlds.contains(world.getName())) {
            return;
        }

        // Lag-aware: skip during low TPS
        if (lagAwareEnabled && tpsThreshold != null && tpsThreshold.shouldActivate()) {
            return;
        }

        Player player = event.getPlayer();
        UUID uid = player.getUniqueId();

        // Rate limit: max N prefetch calls per second per player
        if (!checkRateLimit(uid)) {
            return;
        }

        // Extrapolate movement direction
        double dx = to.getX() - from.getX();
        double dz = to.getZ() - from.getZ();

        // Only the horizontal distance is used. A nearly vertical move with a length under 0.001
        // gives no usable direction, although it has already used up a rate-limit slot.
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.001) {
            return;
        }

        // Normalise
        double nx = dx / len;
        double nz = dz / len;

        // Steps along the unit vector one chunk at a time. Heading east (nx=1, nz=0) with distance
        // 2 requests cx+1 and cx+2. Heading diagonally (about 0.707 on each axis) rounds to +1,+1
        // at step 1 and also +1,+1 at step 2, because 1.414 rounds to 1.
        for (int dist = 1; dist <= predictionDistanceChunks; dist++) {
            int predictedChunkX = toCx + (int) Math.round(nx * dist);
            int predictedChunkZ = toCz + (int) Math.round(nz * dist);

            // Already loaded chunks are skipped, so requests go out only for chunks that would
            // otherwise have to load on arrival.
            if (!world.isChunkLoaded(predictedChunkX, predictedChunkZ)) {
                PaperFastPaths.getChunkAtAsync(world, predictedChunkX, predictedChunkZ);
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Drops the player's window so the map does not keep entries for players who are offline.
        rateLimits.remove(event.getPlayer().getUniqueId());
    }

    // ------------------------------------------------------------------ //
    //  Rate limiting                                                       //
    // ------------------------------------------------------------------ //

    private boolean checkRateLimit(UUID playerId) {
        // Fixed one-second windows per player, stored as {windowStart, count}. With a limit of 3,
        // calls at 0, 100 and 200 ms pass, a call at 300 ms fails, and a call at 1000 ms or later
        // starts a new window with a count of 1.
        long now = System.currentTimeMillis();
        long[] entry = rateLimits.get(playerId);
        if (entry == null) {
            entry = new long[]{now, 1};
            rateLimits.put(playerId, entry);
            return true;
        }
        if (now - entry[0] >= 1000L) {
            entry[0] = now;
            entry[1] = 1;
            return true;
        }
        if (entry[1] >= maxPrefetchPerSecond) {
            return false;
        }
        entry[1]++;
        return true;
    }

    // ------------------------------------------------------------------ //
    //  TPS sampling                                                        //
    // ------------------------------------------------------------------ //

    private void sampleTps() {
        double tps;
        try {
            // getTPS() is looked up reflectively; fall back to 20 TPS if absent
            Object server = Bukkit.getServer();
            // getTPS is found by reflection and its first array element is used. Any failure,
            // including a missing method, feeds a sample of 20.0 to the threshold.
            double[] recentTps = (double[]) server.getClass()
                    .getMethod("getTPS")
                    .invoke(server);
            tps = recentTps[0];
        } catch (Throwable ignored) {
            tps = 20.0;
        }
        tpsThreshold.sample(tps);
    }

    // ------------------------------------------------------------------ //
    //  Lifecycle                                                           //
    // ------------------------------------------------------------------ //

    private void startListeners() {
        // The sampler and threshold are created only in lag-aware mode; otherwise tpsThreshold
        // stays null and the low-TPS check in the move handler is skipped.
        if (lagAwareEnabled) {
            tpsThreshold = new AdaptiveThreshold(lagAwareTpsThreshold);
            tpsSampleTask = plugin.scheduler().repeatGlobal(20L, 20L,
                new Runnable() { @Override public void run() { sampleTps(); } });
        }
        // Registration comes after the threshold is created, so the move handler never sees
        // lag-aware mode without its threshold.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        listenerRegistered = true;
    }

    /**
     * Every step is guarded, so this can run when nothing was started, as reload does after a
     * no-op enable.
     */
    private void stopListeners() {
        if (listenerRegistered) {
            HandlerList.unregisterAll(this);
            listenerRegistered = false;
        }
        if (tpsSampleTask != null) {
            tpsSampleTask.cancel();
            tpsSampleTask = null;
        }
        // Dropping the threshold means a new start begins sampling from a fresh AdaptiveThreshold.
        tpsThreshold = null;
        rateLimits.clear();
    }

    // ------------------------------------------------------------------ //
    //  Config                                                              //
    // ------------------------------------------------------------------ //

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        // Each numeric setting passes through the validator with the same fallback as its config
        // default, so the limit and distance used by the handlers come from positiveInt.
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        maxPrefetchPerSecond      = v.positiveInt("max_prefetch_per_player_per_second",
                                        cfg.getInt("max_prefetch_per_player_per_second", 3), 3);
        predictionDistanceChunks  = v.positiveInt("prediction_distance_chunks",
                                        cfg.getInt("prediction_distance_chunks", 2), 2);
        lagAwareEnabled           = cfg.getBoolean("lag_aware.enabled", true);
        lagAwareTpsThreshold      = v.positiveDouble("lag_aware.tps_threshold",
                                        cfg.getDouble("lag_aware.tps_threshold", 16.0), 16.0);
        // getStringList gives an empty list for a missing key, so no worlds are disabled by
        // default.
        List<String> worlds       = cfg.getStringList("disabled_worlds");
        disabledWorlds            = new HashSet<String>();
        for (String w : worlds) {
            disabledWorlds.add(w);
        }
    }
}
