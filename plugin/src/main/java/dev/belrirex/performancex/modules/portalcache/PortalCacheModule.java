package dev.belrirex.performancex.modules.portalcache;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;

/**
 * Portal Cache — caches portal destinations keyed by the source chunk so that
 * later portal uses from the same chunk are sent straight to the cached
 * destination.
 *
 * <p>The module records where a player ends up shortly after a portal
 * transition and reuses that location for a configurable TTL. Stale entries
 * are evicted periodically.</p>
 *
 * <h3>Config keys</h3>
 * <pre>
 * cache_ttl_minutes       : 10        # how long to keep a cached destination
 * cache_nether_portals    : true      # cache nether teleportation
 * cache_custom_portals    : false     # also cache non-nether custom portals
 * disabled_worlds         : []        # worlds to skip
 * </pre>
 */
public final class PortalCacheModule extends AbstractModule implements Listener {

    public static final String ID = "portal-cache";

    /** Map of source chunk key -> destination location cache entry. */
    private final ConcurrentHashMap<String, CacheEntry> cache = new ConcurrentHashMap<>();

    private TaskHandle evictTask;

    /* ---- config ---- */
    private long cacheTtlMs = 10 * 60 * 1000L;
    private boolean cacheNether = true;
    private boolean cacheCustom = false;
    private final Set<String> disabledWorlds = new HashSet<>();

    public PortalCacheModule(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id()          { return ID; }

    @Override
    public String displayName() { return "Portal Cache"; }

    @Override
    protected void onEnable() throws Exception {
        readConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        startEvict();
    }

    @Override
    public void reload() {
        // The cache is emptied on reload so that entries recorded under the old TTL or world list
        // are not served. The eviction task is stopped before it is restarted, so it never runs
        // twice.
        stopEvict();
        cache.clear();
        readConfig();
        startEvict();
    }

    @Override
    protected void onDisable() throws Exception {
        // The listener is removed first so that no new portal uses are handled while the state is
        // torn down.
        HandlerList.unregisterAll(this);
        stopEvict();
        cache.clear();
    }

    /* ----------------------------------------------------------------
     * Scheduled eviction of stale entries.
     * ---------------------------------------------------------------- */

    private void startEvict() {
        // 6000 ticks is 5 minutes at 20 TPS, so an entry can outlive its TTL by up to that long.
        // onPortal checks the age itself and never serves an expired entry.
        evictTask = plugin.scheduler().repeatAsync(6000L, 6000L, new Runnable() {
            @Override
            public void run() {
                evict();
            }
        });
    }

    private void stopEvict() {
        if (evictTask != null) {
            evictTask.cancel();
            evictTask = null;
        }
    }

    private void evict() {
        final long now = System.currentTimeMillis();
        final Iterator<Map.Entry<String, CacheEntry>> it = cache.entrySet().iterator();
        while (it.hasNext()) {
            // The strict > here and the strict < in onPortal mean an entry exactly at TTL age is
            // neither served nor removed until the next pass.
            if (now - it.next().getValue().createdMs > cacheTtlMs) {
                it.remove();
            }
        }
    }

    /* ----------------------------------------------------------------
     * Portal listener — serve cached destinations and record new ones.
     * ---------------------------------------------------------------- */

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPortal(final PlayerPortalEvent event) {
        final TeleportCause cause = event.getCause();

        // Only handle nether portals unless custom caching is enabled.
        if (cause == TeleportCause.NETHER_PORTAL && !cacheNether) return;
        // End portals and gateways are never cached, even with cache_custom_portals on. Any cause
        // other than a nether portal needs cacheCustom.
        if (cause == TeleportCause.END_PORTAL) return;
        if (cause == TeleportCause.END_GATEWAY) return;
        if (cause != TeleportCause.NETHER_PORTAL && !cacheCustom) return;

        final Player portalPlayer = event.getPlayer();
        if (portalPlayer.getWorld() == null) return;
        // Both the world name and the config list are lowercased, so world matching ignores case.
        final String worldName = portalPlayer.getWorld().getName().toLowerCase();
        if (disabledWorlds.contains(worldName)) return;

        // Entries are keyed by the chunk the player enters the portal from.
        final Location from = event.getFrom();
        // >> 4 is floor division by 16, so block -1 maps to chunk -1 and block -17 to chunk -2.
        // Every entry point inside one 16x16 chunk shares a destination.
        final String srcKey = cacheKey(worldName, from.getBlockX() >> 4, from.getBlockZ() >> 4);
        final CacheEntry entry = cache.get(srcKey);
        final long now = System.currentTimeMillis();

        // Age is checked here as well, because eviction only runs every five minutes.
        if (entry != null && now - entry.createdMs < cacheTtlMs) {
            // Serve from cache, keeping the player's current facing.
            final Location cachedDest = entry.destination.clone();
            cachedDest.setYaw(from.getYaw());
            cachedDest.setPitch(from.getPitch());
            event.setTo(cachedDest);
        } else {
            // No cache — record the destination by sampling the player's
            // location two ticks later, if they arrived through the portal.
            final String key = srcKey;
            final Player player = portalPlayer;
            final PlayerPortalEvent portalEvent = event;
            // Two ticks later the teleport has taken place. The event is read at that point, so
            // its cancelled state and destination are what all handlers left.
            plugin.scheduler().runLaterGlobal(2L, new Runnable() {
                @Override
                public void run() {
                    final Location dest = player.getLocation();
                    if (dest == null || dest.getWorld() == null) return;
                    if (!isPortalArrival(portalEvent, cause, dest)) return;
                    cache.put(key, new CacheEntry(dest.clone(), System.currentTimeMillis()));
                }
            });
        }
    }

    /* ----------------------------------------------------------------
     * Helpers.
     * ---------------------------------------------------------------- */

    private static String cacheKey(final String world, final int chunkX, final int chunkZ) {
        return world + ":" + chunkX + ":" + chunkZ;
    }

    private static boolean isPortalArrival(final PlayerPortalEvent event, final TeleportCause cause,
                                           final Location dest) {
        // A cancelled use never moved the player, so nothing is recorded.
        if (event.isCancelled()) return false;
        final Location to = event.getTo();
        if (to == null || to.getWorld() == null || !dest.getWorld().equals(to.getWorld())) return false;
        // For nether portals the player must stand in a portal block, meaning they came out of the
        // linked portal.
        if (cause == TeleportCause.NETHER_PORTAL
                && dest.getBlock().getType() != Material.NETHER_PORTAL) return false;
        final double radius = event.getSearchRadius();
        // The squared comparison avoids a square root. With a search radius of 128, a location up
        // to 128 blocks from the target still counts as an arrival.
        return dest.distanceSquared(to) <= radius * radius;
    }

    private void readConfig() {
        final org.bukkit.configuration.file.FileConfiguration cfg =
                plugin.configManager().getModuleConfig(ID);
        final ConfigValidator validator = new ConfigValidator(plugin.getLogger(), ID);

        final int ttlMin = validator.positiveInt(
            "cache_ttl_minutes", cfg.getInt("cache_ttl_minutes", 10), 10);
        // For example, 10 minutes gives 10 * 60 * 1000 = 600000 ms.
        this.cacheTtlMs = ttlMin * 60 * 1000L;
        this.cacheNether = cfg.getBoolean("cache_nether_portals", true);
        this.cacheCustom = cfg.getBoolean("cache_custom_portals", false);

        // Cleared first so that worlds removed from the config stop being skipped.
        this.disabledWorlds.clear();
        final List<String> worlds = cfg.getStringList("disabled_worlds");
        for (final String w : worlds) {
            if (w != null) disabledWorlds.add(w.toLowerCase());
        }
    }

    /* ---- inner type ---- */

    private static final class CacheEntry {
        final Location destination;
        final long createdMs;

        CacheEntry(final Location destination, final long createdMs) {
            this.destination = destination;
            this.createdMs = createdMs;
        }
    }
}
