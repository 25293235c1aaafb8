package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

/**
 * Towny integration — provides low-allocation claim detection.
 *
 * <p>Claim state is cached per chunk for {@code claim_cache_ttl_ms} milliseconds.</p>
 *
 * <p>All reflection calls are resolved once at enable time and the resulting
 * {@link Method} objects are reused on the hot path. Query methods do not throw
 * after initialization — any unexpected error is treated as wilderness.</p>
 *
 * <p>Reflection is used so the plugin compiles and starts without Towny present.</p>
 *
 * <h3>Configuration keys:</h3>
 * <pre>
 * skip_mob_clear_in_town:   true
 * skip_item_clear_in_town:  true
 * skip_breeding_throttle:   false
 * skip_mob_despawn:         false
 * claim_cache_ttl_ms:       5000   # How long to cache claim state per chunk.
 * </pre>
 */
public final class TownyIntegration extends AbstractIntegration {

    public static final String ID = "towny";

    // ── Towny API handles (resolved once at enable, reused on hot path) ─────

    /** TownyAPI instance — {@code null} when not enabled. */
    private volatile Object townyApi;

    /** {@code TownyAPI.getTownBlock(Location)} — called on the hot path. */
    private volatile Method getTownBlock;

    /** {@code TownBlock.getTown()} — used for town-specific queries. */
    private volatile Method getTown;

    /** {@code Town.getName()} — used to identify the owning town. */
    private volatile Method getTownName;

    // ── Config ──────────────────────────────────────────────────────────────

    private volatile boolean skipMobClear         = true;
    /**
     * Each of these defaults applies only until onEnable replaces it with the configured value.
     */
    private volatile boolean skipItemClear        = true;
    private volatile boolean skipBreedingThrottle = false;
    private volatile boolean skipMobDespawn       = false;

    // ── Cache ───────────────────────────────────────────────────────────────

    /**
     * Chunk-keyed claim cache, one map per world UID. Key = (chunkX & 0xFFFFFFFF) | ((chunkZ & 0xFFFFFFFF) << 32).
     * Stores whether the chunk is inside a town claim.
     *
     * <p>Using a {@link ConcurrentHashMap} so reads from any thread are safe without
     * locking. Entries are dropped when the TTL expires or by {@link #clearCache()}.</p>
     */
    private final ConcurrentHashMap<UUID, ConcurrentHashMap<Long, Boolean>> claimCache = new ConcurrentHashMap<>();

    /** Time in milliseconds at which the cache was last cleared by TTL expiry. */
    private volatile long cacheEpoch;

    /**
     * This is replaced in onEnable. The 5000 ms default applies only before the first enable.
     */
    private long cacheTtlMs = 5_000L;

    public TownyIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Towny";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The raw configured TTL goes through positiveLong, with 5000 ms as the fallback.
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        cacheTtlMs        = v.positiveLong("claim_cache_ttl_ms",
                getConfig().getLong("claim_cache_ttl_ms", 5_000L), 5_000L);
        skipMobClear         = getConfig().getBoolean("skip_mob_clear_in_town",  true);
        skipItemClear        = getConfig().getBoolean("skip_item_clear_in_town", true);
        skipBreedingThrottle = getConfig().getBoolean("skip_breeding_throttle",  false);
        skipMobDespawn       = getConfig().getBoolean("skip_mob_despawn",        false);

        // Resolve all Towny API methods once so the hot path has zero class-load overhead.
        Class<?> apiCls = Class.forName("com.palmergames.bukkit.towny.TownyAPI");
        // invoke is passed null because getInstance is static.
        townyApi     = apiCls.getMethod("getInstance").invoke(null);
        getTownBlock = apiCls.getMethod("getTownBlock", Location.class);

        Class<?> townBlockCls = Class.forName("com.palmergames.bukkit.towny.object.TownBlock");
        getTown = townBlockCls.getMethod("getTown");

        Class<?> townCls = Class.forName("com.palmergames.bukkit.towny.object.Town");
        getTownName = townCls.getMethod("getName");
    }

    @Override
    protected void onDisable() throws Exception {
        townyApi     = null;
        getTownBlock = null;
        getTown      = null;
        getTownName  = null;
        // Emptied so that claim results from before a disable are not served after re-enabling.
        claimCache.clear();
    }

    // ── Config getters ───────────────────────────────────────────────────────

    public boolean skipMobClear()         { return skipMobClear; }
    public boolean skipItemClear()        { return skipItemClear; }
    public boolean skipBreedingThrottle() { return skipBreedingThrottle; }
    public boolean skipMobDespawn()       { return skipMobDespawn; }

    // ── Claim detection ──────────────────────────────────────────────────────

    /**
     * Returns {@code true} if the given location is inside a Towny town claim.
     * Uses a chunk-keyed cache to avoid repeated Towny API calls.
     *
     * <p>On failure or if Towny is not enabled, returns {@code false}
     * (treat input as wilderness).</p>
     *
     * @param loc the location to check
     * @return {@code true} if the chunk is claimed by any town
     */
    public boolean isInsideClaim(Location loc) {
        if (loc == null || loc.getWorld() == null) return false;
        // While Towny is not enabled, the result is false and nothing is cached.
        if (townyApi == null) return false;

        // Check cache validity
        long now = System.currentTimeMillis();
        // cacheEpoch starts at 0, so the first call always clears. The whole map is dropped at
        // once, so an entry can live anywhere from 0 up to the TTL. For example, with a 5000 ms
        // TTL, an entry added 4900 ms after the epoch is gone 100 ms later.
        if (now - cacheEpoch > cacheTtlMs) {
            claimCache.clear();
            cacheEpoch = now;
        }

        long chunkKey = chunkKey(loc);
        ConcurrentHashMap<Long, Boolean> cache =
                claimCache.computeIfAbsent(loc.getWorld().getUID(), k -> new ConcurrentHashMap<>());
        Boolean cached = cache.get(chunkKey);
        if (cached != null) return cached;

        // A failed lookup is cached as false too. It counts as wilderness until the next TTL
        // clear.
        boolean result = queryTownBlock(loc) != null;
        cache.put(chunkKey, result);
        return result;
    }

    /**
     * Returns {@code true} if the given location is in unclaimed wilderness.
     *
     * @param loc the location to check
     * @return {@code true} if the chunk is not claimed (Towny not enabled also returns true)
     */
    public boolean isWilderness(Location loc) {
        return !isInsideClaim(loc);
    }

    /**
     * Returns the town name at the location, or {@code null} if wilderness or unavailable.
     *
     * @param loc the location to query
     * @return the town name string, or {@code null}
     */
    public String getTownName(Location loc) {
        // This bypasses the claim cache, so every call queries Towny directly.
        if (loc == null || loc.getWorld() == null) return null;
        if (townyApi == null) return null;
        try {
            Object townBlock = queryTownBlock(loc);
            if (townBlock == null) return null;
            // An exception from any of these reflective calls returns null, the same as
            // wilderness.
            Object town = getTown.invoke(townBlock);
            if (town == null) return null;
            Object name = getTownName.invoke(town);
            return name instanceof String ? (String) name : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Clears the claim cache, forcing fresh Towny lookups. */
    public void clearCache() {
        // cacheEpoch is not reset here, so the next TTL clear still follows the existing schedule.
        claimCache.clear();
    }

    // ── Internals ────────────────────────────────────────────────────────────

    /**
     * Invokes {@code TownyAPI.getTownBlock(loc)} via the cached {@link Method} handle.
     * Returns {@code null} in all failure cases so callers treat the zone as wilderness.
     *
     * @param loc the location to query
     * @return the {@code TownBlock} object, or {@code null} if wilderness
     */
    private Object queryTownBlock(Location loc) {
        try {
            // All exceptions, including wrapped InvocationTargetException, are caught and mapped
            // to null.
            return getTownBlock.invoke(townyApi, loc);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Produces a compact {@code long} key from chunk coordinates.
     * Encodes X in the lower 32 bits and Z in the upper 32 bits.
     *
     * @param loc the location whose chunk coordinates to encode
     * @return chunk key
     */
    private static long chunkKey(Location loc) {
        // The arithmetic shift rounds toward negative infinity. Block 15 maps to chunk 0, block -1
        // to chunk -1, and block -17 to chunk -2.
        int cx = loc.getBlockX() >> 4;
        int cz = loc.getBlockZ() >> 4;
        // The masks stop a negative cx from sign-extending into the Z half. For example, cx=-2 and
        // cz=3 give 0x3_FFFFFFFE.
        return (cx & 0xFFFFFFFFL) | ((cz & 0xFFFFFFFFL) << 32);
    }
}
