package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

/**
 * Claim protection: lets modules consult GriefPrevention to skip locations
 * inside any claim.
 * <p>
 * Claim lookups go through {@code DataStore.getClaimAt(Location, boolean, Claim)} via
 * reflection; results are cached per chunk and the cache is cleared once its TTL expires.
 * </p>
 */
public final class GriefPreventionIntegration extends AbstractIntegration {

    public static final String ID = "griefprevention";

    private Object gpInstance;
    private Object dataStore;
    private Method getClaimAt;     // dataStore.getClaimAt(Location, boolean, Claim)
    private Field ownerIDField;    // Claim.ownerID (UUID)
    private Method isAdminClaimM;  // Claim.isAdminClaim()

    // Per-chunk "has-claim" cache; key = (chunkX & 0xFFFFFFFFL) | ((chunkZ & 0xFFFFFFFFL) << 32)
    // one map per world, keyed by world UID
    private final ConcurrentHashMap<UUID, ConcurrentHashMap<Long, Boolean>> claimCache = new ConcurrentHashMap<>();
    private volatile long cacheEpoch = 0L; // time of the last cache clear

    // TTL in ms; claimCache entries expire after this many milliseconds. Default is 5 seconds.
    private long cacheTtlMs = 5_000L;

    // When true, breeding throttle skips animals in claims
    private boolean skipBreedingThrottleInClaim = false;
    // When true, mob AI throttler skips mobs in claims
    private boolean skipMobAiThrottlerInClaim = false;

    public GriefPreventionIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "GriefPrevention"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read claim_cache_ttl_ms via ConfigValidator
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        cacheTtlMs = v.positiveLong("claim_cache_ttl_ms",
                getConfig().getLong("claim_cache_ttl_ms", 5_000L), 5_000L);

        skipBreedingThrottleInClaim = getConfig().getBoolean("skip_breeding_throttle_in_claim", false);
        skipMobAiThrottlerInClaim = getConfig().getBoolean("skip_mob_ai_throttler_in_claim", false);

        Class<?> gpCls = Class.forName("me.ryanhamshire.GriefPrevention.GriefPrevention");
        // The static "instance" field is read with get(null), then the public dataStore field on
        // that instance. Any missing class, field or method makes onEnable throw.
        Field instanceField = gpCls.getField("instance");
        gpInstance = instanceField.get(null);

        Field dataStoreField = gpCls.getField("dataStore");
        dataStore = dataStoreField.get(gpInstance);

        Class<?> dataStoreCls = dataStore.getClass();
        // DataStore.getClaimAt signature is (Location, boolean, Claim); the claim argument is passed as null.
        Class<?> claimCls = Class.forName("me.ryanhamshire.GriefPrevention.Claim");
        // The exact (Location, boolean, Claim) overload is required; no other signature is tried.
        getClaimAt = dataStoreCls.getMethod("getClaimAt",
                org.bukkit.Location.class, boolean.class, claimCls);

        ownerIDField   = claimCls.getField("ownerID");
        isAdminClaimM  = claimCls.getMethod("isAdminClaim");
    }

    /** Returns true if breeding throttle should skip inside claims. */
    public boolean skipBreedingThrottleInClaim() { return skipBreedingThrottleInClaim; }

    /** Returns true if mob AI throttler should skip inside claims. */
    public boolean skipMobAiThrottlerInClaim() { return skipMobAiThrottlerInClaim; }

    @Override
    protected void onDisable() throws Exception {
        gpInstance = null;
        dataStore = null;
        getClaimAt = null;
        ownerIDField = null;
        isAdminClaimM = null;
        claimCache.clear();
    }

    /**
     * Returns {@code true} when the given location is inside any claim (admin or player).
     * Uses a cached chunk→claim mapping that is cleared every {@link #cacheTtlMs} ms to respect
     * claim changes.
     */
    public boolean isInsideClaim(Location loc) {
        // dataStore is null before enable and after disable, so lookups then return false.
        if (loc == null || loc.getWorld() == null || dataStore == null) return false;
        long now = System.currentTimeMillis();
        // Clearing the whole map at once means an entry lasts anywhere from 0 to cacheTtlMs.
        if (now - cacheEpoch > cacheTtlMs) {
            claimCache.clear();
            cacheEpoch = now;
        }
        int cx = loc.getBlockX() >> 4, cz = loc.getBlockZ() >> 4;
        // cx fills the low 32 bits and cz the high; masking both keeps a negative cx from setting
        // the high bits. For example, cx=-1 and cz=2 give 0x00000002FFFFFFFF.
        long key = ((long) cx & 0xFFFFFFFFL) | (((long) cz & 0xFFFFFFFFL) << 32);
        ConcurrentHashMap<Long, Boolean> cache =
                claimCache.computeIfAbsent(loc.getWorld().getUID(), w -> new ConcurrentHashMap<>());
        Boolean cached = cache.get(key);
        if (cached != null) return cached;

        // Admin and player claims both count. A found claim is cached for the whole chunk until
        // the next clear; no claim is not cached, since a claim may cover only part of the chunk.
        boolean result = queryClaim(loc) != null;
        if (result) cache.put(key, result);
        return result;
    }

    /**
     * Returns the UUID of the claim owner at the given location, or {@code null} if no claim.
     */
    public java.util.UUID getClaimOwner(Location loc) {
        if (loc == null || loc.getWorld() == null || dataStore == null || ownerIDField == null) return null;
        try {
            Object claim = queryClaim(loc);
            if (claim == null) return null;
            Object owner = ownerIDField.get(claim);
            // Any non-UUID value, including null, yields null.
            return (owner instanceof java.util.UUID uuid) ? uuid : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns {@code true} when the claim at the given location is an admin claim.
     */
    public boolean isAdminClaim(Location loc) {
        if (loc == null || loc.getWorld() == null || dataStore == null || isAdminClaimM == null) return false;
        try {
            Object claim = queryClaim(loc);
            if (claim == null) return false;
            Object result = isAdminClaimM.invoke(claim);
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Errors are caught and reported as no claim, including a null getClaimAt after disable.
     */
    private Object queryClaim(Location loc) {
        try {
            // (location, false, no cached claim)
            return getClaimAt.invoke(dataStore, loc, false, null);
        } catch (Throwable t) {
            return null;
        }
    }

    /** Evict all entries from the claim lookup cache immediately. */
    public void clearCache() {
        claimCache.clear();
    }
}
