/*
 * Answers whether a player UUID is banned by calling LiteBans' Database.isPlayerBanned through
 * reflection, caching each answer per UUID for a configured time. onEnable reads two flags and the
 * TTL, then resolves the database instance and method. onDisable drops them and empties the cache.
 * isBanned serves fresh cache entries, calls LiteBans on a miss or expiry, and stores the new
 * result, while evict and clearCache let callers invalidate entries.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class LiteBansIntegration extends AbstractIntegration {

    public static final String ID = "litebans";

    private Object database;
    private Method isPlayerBanned;

    /**
     * A ConcurrentHashMap so isBanned can be called from several threads. Expired entries are
     * overwritten rather than removed.
     */
    private final Map<UUID, CacheEntry> banCache = new ConcurrentHashMap<UUID, CacheEntry>();
    private volatile long cacheTtlMillis = 300_000L;
    private volatile boolean detectBannedPlayers = true;
    private volatile boolean cleanupBannedPlayerEntities = false;

    public LiteBansIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "LiteBans";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        detectBannedPlayers = getConfig().getBoolean("detect_banned_players", true);
        cleanupBannedPlayerEntities = getConfig().getBoolean("cleanup_banned_player_entities", false);
        // Converts seconds to milliseconds: the default 300 gives 300000, so entries live five
        // minutes.
        cacheTtlMillis = getConfig().getLong("cache_ttl_seconds", 300L) * 1000L;

        Class<?> dbCls = Class.forName("litebans.api.Database");
        Method get = dbCls.getMethod("get");
        database = get.invoke(null);
        // The method is found on the runtime class of the returned instance, taking a UUID and a
        // String.
        isPlayerBanned = database.getClass().getMethod("isPlayerBanned", UUID.class, String.class);
    }

    @Override
    protected void onDisable() throws Exception {
        database = null;
        isPlayerBanned = null;
        banCache.clear();
    }

    public boolean isBanned(UUID uuid) {
        if (uuid == null || database == null || isPlayerBanned == null) return false;

        CacheEntry entry = banCache.get(uuid);
        // A stale entry is not deleted here. The fresh result stored below replaces it.
        if (entry != null && !entry.isExpired(cacheTtlMillis)) {
            return entry.value;
        }

        try {
            // null is passed for the String argument, so the lookup is by UUID only.
            Object result = isPlayerBanned.invoke(database, uuid, null);
            boolean banned = result instanceof Boolean && (Boolean) result;
            banCache.put(uuid, new CacheEntry(banned));
            return banned;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public void evict(UUID uuid) {
        banCache.remove(uuid);
    }

    public void clearCache() {
        banCache.clear();
    }

    public boolean detectBannedPlayers() {
        return detectBannedPlayers;
    }

    public boolean cleanupBannedPlayerEntities() {
        return cleanupBannedPlayerEntities;
    }

    /**
     * Pairs a ban answer with the time it was stored. Its age is measured against the current TTL
     * on each read.
     */
    private static final class CacheEntry {
        final boolean value;
        final long insertedAt;

        CacheEntry(boolean value) {
            this.value = value;
            this.insertedAt = System.currentTimeMillis();
        }

        boolean isExpired(long ttlMillis) {
            // The comparison is strictly greater, so an entry exactly ttlMillis old still counts
            // as fresh. With a TTL of 0, an entry is reused only within the same millisecond.
            return System.currentTimeMillis() - insertedAt > ttlMillis;
        }
    }
}
