/*
 * Resolves each player's client protocol number through ViaVersion's API by reflection and caches
 * it per UUID for a configurable time. onEnable loads the settings, binds Via.getAPI and
 * getPlayerVersion, and schedules an asynchronous sweep that drops expired entries.
 * getProtocolVersion serves cached values and refetches missing or expired ones, and the legacy
 * and modern checks compare its result with configured bounds. onDisable cancels the sweep, clears
 * the handles and empties the cache, after which lookups return -1.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public final class ViaVersionIntegration extends AbstractIntegration {

    public static final String ID = "viaversion";

    /**
     * This table is used only by getVersionName. It is filled once in the static block and only
     * read afterwards.
     */
    private static final Map<Integer, String> PROTOCOL_NAMES = new HashMap<>();

    static {
        PROTOCOL_NAMES.put(47,  "1.8.x");
        PROTOCOL_NAMES.put(107, "1.9");
        PROTOCOL_NAMES.put(108, "1.9.1");
        PROTOCOL_NAMES.put(109, "1.9.2");
        PROTOCOL_NAMES.put(110, "1.9.4");
        PROTOCOL_NAMES.put(210, "1.10.x");
        PROTOCOL_NAMES.put(315, "1.11");
        PROTOCOL_NAMES.put(316, "1.11.2");
        PROTOCOL_NAMES.put(335, "1.12");
        PROTOCOL_NAMES.put(338, "1.12.1");
        PROTOCOL_NAMES.put(340, "1.12.2");
        PROTOCOL_NAMES.put(393, "1.13");
        PROTOCOL_NAMES.put(401, "1.13.1");
        PROTOCOL_NAMES.put(404, "1.13.2");
        PROTOCOL_NAMES.put(477, "1.14");
        PROTOCOL_NAMES.put(480, "1.14.1");
        PROTOCOL_NAMES.put(485, "1.14.2");
        PROTOCOL_NAMES.put(490, "1.14.3");
        PROTOCOL_NAMES.put(498, "1.14.4");
        PROTOCOL_NAMES.put(573, "1.15");
        PROTOCOL_NAMES.put(575, "1.15.1");
        PROTOCOL_NAMES.put(578, "1.15.2");
        PROTOCOL_NAMES.put(735, "1.16");
        PROTOCOL_NAMES.put(736, "1.16.1");
        PROTOCOL_NAMES.put(751, "1.16.2");
        PROTOCOL_NAMES.put(753, "1.16.3");
        PROTOCOL_NAMES.put(754, "1.16.5");
        PROTOCOL_NAMES.put(755, "1.17");
        PROTOCOL_NAMES.put(756, "1.17.1");
        PROTOCOL_NAMES.put(757, "1.18");
        PROTOCOL_NAMES.put(758, "1.18.2");
        PROTOCOL_NAMES.put(759, "1.19");
        PROTOCOL_NAMES.put(760, "1.19.2");
        PROTOCOL_NAMES.put(761, "1.19.3");
        PROTOCOL_NAMES.put(762, "1.19.4");
        PROTOCOL_NAMES.put(763, "1.20");
        PROTOCOL_NAMES.put(764, "1.20.2");
        PROTOCOL_NAMES.put(765, "1.20.3");
        PROTOCOL_NAMES.put(766, "1.20.5");
        PROTOCOL_NAMES.put(767, "1.21");
    }

    private Method getApi;
    private Method getPlayerVersion;
    private Object viaApi;
    /**
     * A ConcurrentHashMap is used because the asynchronous sweep iterates and removes entries
     * while other threads read and insert.
     */
    private final Map<UUID, CacheEntry> versionCache = new ConcurrentHashMap<>();
    private volatile boolean reduceViewDistanceForLegacy = false;
    private volatile int legacyMaxProtocol = 340;
    private volatile int legacyViewDistanceOverride = 6;
    private volatile int legacySimDistanceOverride = 4;
    private volatile int protocolThresholdModern = 735;
    private volatile long cacheTtlMillis = 120_000L;
    private volatile int cleanupTaskId = -1;

    public ViaVersionIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "ViaVersion"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        reduceViewDistanceForLegacy = getConfig().getBoolean("reduce_view_distance_for_legacy", false);
        legacyMaxProtocol = getConfig().getInt("legacy_max_protocol", 340);
        legacyViewDistanceOverride = getConfig().getInt("legacy_view_distance_override", 6);
        legacySimDistanceOverride = getConfig().getInt("legacy_sim_distance_override", 4);
        protocolThresholdModern = getConfig().getInt("protocol_threshold_modern", 735);
        // The setting is in seconds and is stored in milliseconds, so the default 120 becomes
        // 120000.
        cacheTtlMillis = getConfig().getLong("cache_ttl_seconds", 120L) * 1000L;

        // A failure here, such as a missing class or method or an invoke error, propagates out of
        // onEnable. The cleanup sweep is then never scheduled.
        final Class<?> viaCls = Class.forName("com.viaversion.viaversion.api.Via");
        getApi = viaCls.getMethod("getAPI");
        viaApi = getApi.invoke(null);
        getPlayerVersion = viaApi.getClass().getMethod("getPlayerVersion", UUID.class);

        // Periodically drop expired cache entries (TTL in ms converted to ticks, at least 30 s).
        final long cleanupIntervalTicks = Math.max(600L, cacheTtlMillis / 50L);
        // One tick is 50 ms, so the default 120000 ms TTL gives 2400 ticks. A 10 s TTL would give
        // 200 ticks and is raised to the 600-tick floor.
        cleanupTaskId = plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            final long now = System.currentTimeMillis();
            final Iterator<Map.Entry<UUID, CacheEntry>> it = versionCache.entrySet().iterator();
            while (it.hasNext()) {
                // This uses the same strict comparison as CacheEntry.isExpired, so an entry
                // exactly TTL old survives this pass.
                if (now - it.next().getValue().insertedAt > cacheTtlMillis) it.remove();
            }
        }, cleanupIntervalTicks, cleanupIntervalTicks).getTaskId();
    }

    @Override
    protected void onDisable() throws Exception {
        if (cleanupTaskId != -1) {
            plugin.getServer().getScheduler().cancelTask(cleanupTaskId);
            cleanupTaskId = -1;
        }
        getApi = null;
        getPlayerVersion = null;
        viaApi = null;
        versionCache.clear();
    }

    public int getProtocolVersion(final Player player) {
        // -1 is the not-available result for a null player and for an integration that is disabled
        // or not bound.
        if (player == null || viaApi == null || getPlayerVersion == null) return -1;
        final UUID uuid = player.getUniqueId();
        final CacheEntry entry = versionCache.get(uuid);
        // Expired entries still sitting between sweeps are not served. They fall through to a
        // fresh lookup that overwrites them.
        if (entry != null && !entry.isExpired(cacheTtlMillis)) return entry.version;
        try {
            final Object result = getPlayerVersion.invoke(viaApi, uuid);
            // A non-Integer result becomes -1. Only positive versions are cached, so failures are
            // retried on every call instead of being remembered.
            final int version = result instanceof Integer ? (Integer) result : -1;
            if (version > 0) versionCache.put(uuid, new CacheEntry(version));
            return version;
        } catch (final Throwable ignored) {
            return -1;
        }
    }

    public boolean isLegacyClient(final Player player) {
        final int pv = getProtocolVersion(player);
        // pv > 0 excludes the -1 failure value. With the default bound of 340, a client reporting
        // 340 is legacy and one reporting 341 is not.
        return pv > 0 && pv <= legacyMaxProtocol;
    }

    public boolean isModernClient(final Player player) {
        final int pv = getProtocolVersion(player);
        // There is no positive check here, so -1 counts as modern only if the threshold is set to
        // -1 or lower. With the default 735, versions 735 and above are modern.
        return pv >= protocolThresholdModern;
    }

    public String getVersionName(final int protocolVersion) {
        final String name = PROTOCOL_NAMES.get(protocolVersion);
        // For example, 47 gives "1.8.x" and 9999 gives "Unknown (9999)".
        return name != null ? name : "Unknown (" + protocolVersion + ")";
    }

    /**
     * Removes one player's cached version immediately instead of waiting for it to expire. An
     * absent UUID changes nothing.
     */
    public void evict(final UUID uuid) { versionCache.remove(uuid); }
    public boolean reduceViewDistanceForLegacy() { return reduceViewDistanceForLegacy; }
    public int legacyViewDistanceOverride() { return legacyViewDistanceOverride; }
    public int legacySimDistanceOverride() { return legacySimDistanceOverride; }
    public int protocolThresholdModern() { return protocolThresholdModern; }

    /**
     * Holds a version and the wall-clock time it was stored. Age is measured with
     * System.currentTimeMillis, so a system clock change shifts when entries expire.
     */
    private static final class CacheEntry {
        final int version;
        final long insertedAt;
        CacheEntry(final int version) {
            this.version = version;
            this.insertedAt = System.currentTimeMillis();
        }
        boolean isExpired(final long ttlMillis) {
            return (System.currentTimeMillis() - insertedAt) > ttlMillis;
        }
    }
}
