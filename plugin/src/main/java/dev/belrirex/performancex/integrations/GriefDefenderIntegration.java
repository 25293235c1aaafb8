package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

/**
 * Claim protection integration for GriefDefender.
 * <p>
 * When a {@link org.bukkit.Location} falls inside a GriefDefender claim, modules
 * can skip destructive or resource-intensive actions there.</p>
 *
 * <h3>Protection modes</h3>
 * <ul>
 *   <li>{@code skip_mob_clear_inside_claim} — don't clear mobs inside claims</li>
 *   <li>{@code skip_item_clear_inside_claim} — don't remove dropped items inside claims</li>
 *   <li>{@code skip_mob_despawn_inside_claim} — don't despawn mobs inside claims</li>
 *   <li>{@code skip_entity_culling} — don't cull entities inside claims</li>
 *   <li>{@code skip_breeding_throttle} — don't throttle breeding inside claims</li>
 *   <li>{@code skip_mob_ai_throttler} — don't disable mob AI inside claims</li>
 *   <li>{@code only_protect_admin_claims} — only skip inside admin-owned claims (not player claims)</li>
 * </ul>
 *
 * <h3>Reflection safety</h3>
 * All GriefDefender API calls are made via reflection using the Core
 * {@code GriefDefender.getCore().getClaimAt(Location)} method.
 *
 * <h3>Claim cache</h3>
 * A short per-chunk cache (TTL from {@code claim_cache_ttl_ms}, default 5 s) avoids
 * repeated reflection calls for high-frequency events.
 */
public final class GriefDefenderIntegration extends AbstractIntegration {

    public static final String ID = "griefdefender";

    // ── Reflection handles ────────────────────────────────────────────────────

    private volatile Method getCore;        // GriefDefender.getCore()
    private volatile Method getClaimAt;     // Core.getClaimAt(Location)
    private volatile Method isAdminClaimMethod;
    private volatile Method getOwnerNameMethod;

    // ── Per-chunk claim cache ─────────────────────────────────────────────────

    /** Per-world chunk caches, so the same chunk coordinates in different worlds stay apart. */
    private final Map<java.util.UUID, Map<Long, Boolean>> claimCache = new ConcurrentHashMap<>();
    /**
     * Start of the current cache window. Starting at 0 makes the first lookup clear the cache and
     * open a window.
     */
    private volatile long cacheEpoch = 0L;
    private long cacheTtlMs = 5_000L;

    // ── Config flags ──────────────────────────────────────────────────────────

    private volatile boolean skipMobClear          = true;
    private volatile boolean skipItemClear         = true;
    private volatile boolean skipMobDespawn        = false;
    private volatile boolean skipEntityCulling     = false;
    private volatile boolean skipBreedingThrottle  = false;
    private volatile boolean skipMobAiThrottler    = false;
    private volatile boolean onlyProtectAdminClaims = false;

    public GriefDefenderIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "GriefDefender"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        skipMobClear           = getConfig().getBoolean("skip_mob_clear_inside_claim", true);
        skipItemClear          = getConfig().getBoolean("skip_item_clear_inside_claim", true);
        skipMobDespawn         = getConfig().getBoolean("skip_mob_despawn_inside_claim", false);
        skipEntityCulling      = getConfig().getBoolean("skip_entity_culling", false);
        skipBreedingThrottle   = getConfig().getBoolean("skip_breeding_throttle", false);
        skipMobAiThrottler     = getConfig().getBoolean("skip_mob_ai_throttler", false);
        onlyProtectAdminClaims = getConfig().getBoolean("only_protect_admin_claims", false);

        dev.belrirex.performancex.core.config.ConfigValidator v =
                new dev.belrirex.performancex.core.config.ConfigValidator(plugin.getLogger(), ID);
        // 5000 ms is the fallback handed to the validator when the configured value is rejected.
        cacheTtlMs = v.positiveLong("claim_cache_ttl_ms",
                getConfig().getLong("claim_cache_ttl_ms", 5_000L), 5_000L);

        // Resolve GriefDefender Core
        Class<?> gdCls = Class.forName("com.griefdefender.api.GriefDefender");
        getCore = gdCls.getMethod("getCore");

        // getCore is static, so it is invoked with a null target. A failure here or a missing
        // getClaimAt makes onEnable throw.
        Object core = getCore.invoke(null);
        Class<?> coreCls = core.getClass();
        getClaimAt = coreCls.getMethod("getClaimAt", Location.class);

        // Resolve Claim class for isAdminClaim / getOwnerName
        try {
            Class<?> claimCls = Class.forName("com.griefdefender.api.claim.Claim");
            try { isAdminClaimMethod = claimCls.getMethod("isAdminClaim"); } catch (NoSuchMethodException ignored) {}
            try { getOwnerNameMethod  = claimCls.getMethod("getOwnerName");  } catch (NoSuchMethodException ignored) {}
        } catch (Throwable ignored) {}
    }

    @Override
    protected void onDisable() throws Exception {
        getCore = null; getClaimAt = null;
        isAdminClaimMethod = null; getOwnerNameMethod = null;
        claimCache.clear();
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Returns {@code true} if the given location is inside any GriefDefender claim
     * (and optionally only an admin claim, if {@code only_protect_admin_claims} is true).
     */
    public boolean isInsideClaim(Location loc) {
        // getCore is null before enable and after disable, so calls then return false without
        // touching the cache.
        if (loc == null || loc.getWorld() == null || getCore == null) return false;
        // Check cache
        long now = System.currentTimeMillis();
        // The whole map is dropped at once, so an entry lives anywhere from 0 to cacheTtlMs, not a
        // full TTL from when it was stored.
        if (now - cacheEpoch > cacheTtlMs) { claimCache.clear(); cacheEpoch = now; }
        Map<Long, Boolean> worldCache = claimCache.computeIfAbsent(
                loc.getWorld().getUID(), w -> new ConcurrentHashMap<>());
        // The arithmetic shift floors to chunk coordinates: block 20 gives chunk 1, and block -1
        // gives chunk -1.
        int cx = loc.getBlockX() >> 4, cz = loc.getBlockZ() >> 4;
        // cx fills the high 32 bits and cz the low; masking cz keeps its sign bits from
        // overwriting cx. For example, cx=1 and cz=-1 give 0x00000001FFFFFFFF.
        long key = ((long) cx << 32) | (cz & 0xFFFFFFFFL);
        // Only a found claim is kept per chunk: once a location in a chunk is inside a claim, every
        // location in it reads as inside until the next clear. No claim is not cached, since a
        // claim may cover only part of the chunk.
        Boolean cached = worldCache.get(key);
        if (cached != null) return cached;

        boolean result = queryClaimPresent(loc);
        if (result) worldCache.put(key, result);
        return result;
    }

    /**
     * Returns the name of the claim owner at this location, or {@code null} if not in a claim.
     */
    public String getClaimOwner(Location loc) {
        Object claim = queryClaim(loc);
        if (claim == null || getOwnerNameMethod == null) return null;
        try {
            Object name = getOwnerNameMethod.invoke(claim);
            return name != null ? name.toString() : null;
        } catch (Throwable t) { return null; }
    }

    /**
     * Returns {@code true} if the claim at this location is an administrator claim.
     */
    public boolean isAdminClaim(Location loc) {
        Object claim = queryClaim(loc);
        if (claim == null || isAdminClaimMethod == null) return false;
        try {
            Object result = isAdminClaimMethod.invoke(claim);
            return Boolean.TRUE.equals(result);
        } catch (Throwable t) { return false; }
    }

    // ── Query ─────────────────────────────────────────────────────────────────

    private boolean queryClaimPresent(Location loc) {
        Object claim = queryClaim(loc);
        if (claim == null) return false;
        // The admin check runs its own getClaimAt lookup, so this path queries GriefDefender
        // twice.
        if (onlyProtectAdminClaims) return isAdminClaim(loc);
        return true;
    }

    private Object queryClaim(Location loc) {
        if (loc == null || getCore == null || getClaimAt == null) return null;
        try {
            // Core is fetched again on every query rather than kept from onEnable.
            Object core = getCore.invoke(null);
            if (core == null) return null;
            return getClaimAt.invoke(core, loc);
        } catch (Throwable t) { return null; }
    }

    // ── Config accessors ──────────────────────────────────────────────────────

    public boolean skipMobClear()         { return skipMobClear; }
    public boolean skipItemClear()        { return skipItemClear; }
    public boolean skipMobDespawn()       { return skipMobDespawn; }
    public boolean skipEntityCulling()    { return skipEntityCulling; }
    public boolean skipBreedingThrottle() { return skipBreedingThrottle; }
    public boolean skipMobAiThrottler()   { return skipMobAiThrottler; }
    public boolean onlyProtectAdminClaims(){ return onlyProtectAdminClaims; }

    /** Evict all entries from the claim lookup cache immediately. */
    public void clearCache() { claimCache.clear(); }
}
