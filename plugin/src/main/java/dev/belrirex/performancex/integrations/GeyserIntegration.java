package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Geyser-Spigot integration for Bedrock player detection.
 *
 * <p>Uses the Geyser API via reflection so Geyser is a soft dependency.
 *
 * <h3>What this integration provides</h3>
 * <ul>
 *   <li>Bedrock-player detection (works even without Floodgate)</li>
 *   <li>Bedrock username lookup</li>
 *   <li>Config values for an optional view-distance override for Bedrock players</li>
 * </ul>
 */
public final class GeyserIntegration extends AbstractIntegration {

    public static final String ID = "geyser";

    // Geyser API entry points — resolved once, cached
    private Object  geyserApi;           // GeyserApi instance
    private java.lang.reflect.Method isBedrockMethod;
    // GeyserConnection.bedrockUsername() — called on the object returned by api().connectionByUuid(uuid)
    private java.lang.reflect.Method connectionByUuidMethod;
    private java.lang.reflect.Method bedrockUsernameMethod;

    // Thread-safe cache to avoid constantly hitting Geyser
    private final Map<UUID, CacheEntry> bedrockCache = new ConcurrentHashMap<>();
    /**
     * Replaced on every enable with cache_ttl_seconds × 1000. For example, the default of 60
     * seconds gives 60000 ms.
     */
    private volatile long cacheTtlMillis = 60_000L;

    // Config (hot-reloadable)
    private volatile boolean complementFloodgate = true;
    private volatile boolean reduceViewDistanceForBedrock = false;
    private volatile int     bedrockViewDistanceOverride = 8;

    public GeyserIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "Geyser-Spigot"; }
    @Override public String id() { return ID; }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    protected void onEnable() throws Exception {
        // Config is read before any reflection, so these values are set even when the Geyser
        // classes are missing and onEnable throws below.
        complementFloodgate          = getConfig().getBoolean("complement_floodgate", true);
        reduceViewDistanceForBedrock = getConfig().getBoolean("reduce_view_distance_for_bedrock", false);
        bedrockViewDistanceOverride  = getConfig().getInt("bedrock_view_distance_override", 8);
        cacheTtlMillis               = getConfig().getLong("cache_ttl_seconds", 60) * 1000L;

        // Resolve the Geyser API via reflection (soft dependency)
        Class<?> apiCls = Class.forName("org.geysermc.geyser.api.GeyserApi");
        // A static accessor, so it is invoked with a null receiver. A missing GeyserApi class or
        // method throws out of onEnable. Only the username lookup below is optional.
        Method api = apiCls.getMethod("api");
        geyserApi  = api.invoke(null);

        // GeyserApi.isBedrockPlayer(UUID)
        isBedrockMethod = geyserApi.getClass().getMethod("isBedrockPlayer", UUID.class);

        // Optional: get Bedrock username for display purposes
        try {
            // GeyserApi.connectionByUuid(UUID) returns GeyserConnection; call .bedrockUsername() on it
            connectionByUuidMethod = geyserApi.getClass().getMethod("connectionByUuid", UUID.class);
            Class<?> connCls = Class.forName("org.geysermc.geyser.api.connection.GeyserConnection");
            bedrockUsernameMethod = connCls.getMethod("bedrockUsername");
        } catch (Throwable ignored) {
            // Both are cleared together, so getBedrockUsername proceeds only when the whole
            // connection-to-username chain resolved.
            connectionByUuidMethod = null;
            bedrockUsernameMethod  = null;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        geyserApi                       = null;
        isBedrockMethod                 = null;
        connectionByUuidMethod          = null;
        bedrockUsernameMethod           = null;
        // Clearing stops results cached before a disable from surviving into the next enable.
        bedrockCache.clear();
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Returns {@code true} if the player is connecting via Bedrock Edition through Geyser.
     *
     * <p>Prefers Floodgate when Floodgate is also enabled and this integration is configured
     * to complement it.
     */
    public boolean isBedrockPlayer(Player player) {
        if (player == null) return false;

        // Delegate to Floodgate if it's available and complementFloodgate is true
        if (complementFloodgate) {
            // Floodgate answers are returned directly and never stored in bedrockCache.
            var floodgate = plugin.integrationManager()
                    .as("floodgate", FloodgateIntegration.class);
            if (floodgate != null && floodgate.isEnabled()) {
                return floodgate.isBedrockPlayer(player);
            }
        }

        UUID uuid = player.getUniqueId();
        CacheEntry entry = bedrockCache.get(uuid);
        // An entry stays valid while its age is at most the TTL. A negative TTL makes every entry
        // count as expired.
        if (entry != null && !entry.isExpired(cacheTtlMillis)) {
            return entry.value;
        }

        if (geyserApi == null || isBedrockMethod == null) return false;
        try {
            Object result = isBedrockMethod.invoke(geyserApi, uuid);
            // A null or non-Boolean result counts as not Bedrock and is cached as false. Entries
            // stay until evict() or disable.
            boolean bedrock = result instanceof Boolean b && b;
            bedrockCache.put(uuid, new CacheEntry(bedrock));
            return bedrock;
        } catch (Throwable ignored) {
            // Failures are not cached, so the next call asks Geyser again.
            return false;
        }
    }

    /**
     * Returns the Bedrock username for the given player, or {@code null} if not a Bedrock player
     * or if the username lookup is unavailable.
     */
    public String getBedrockUsername(Player player) {
        // Going through isBedrockPlayer means the Floodgate delegation and the cache apply here
        // too.
        if (player == null || !isBedrockPlayer(player)) return null;
        if (connectionByUuidMethod == null || bedrockUsernameMethod == null) return null;
        try {
            Object conn = connectionByUuidMethod.invoke(geyserApi, player.getUniqueId());
            if (conn == null) return null;
            Object name = bedrockUsernameMethod.invoke(conn);
            return name instanceof String s ? s : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Evict a player from the cache. */
    public void evict(UUID uuid) { bedrockCache.remove(uuid); }

    public boolean complementFloodgate()          { return complementFloodgate; }
    public boolean reduceViewDistanceForBedrock() { return reduceViewDistanceForBedrock; }
    public int     bedrockViewDistanceOverride()  { return bedrockViewDistanceOverride; }

    // ── Internal ──────────────────────────────────────────────────────────────

    private static final class CacheEntry {
        final boolean value;
        final long insertedAt;

        CacheEntry(boolean value) {
            this.value     = value;
            this.insertedAt = System.currentTimeMillis();
        }

        boolean isExpired(long ttlMillis) {
            // The comparison is strict. An entry inserted at 1000 with a TTL of 60000 is expired
            // only from 61001 on.
            return System.currentTimeMillis() - insertedAt > ttlMillis;
        }
    }
}
