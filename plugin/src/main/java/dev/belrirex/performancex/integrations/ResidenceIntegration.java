package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

/**
 * Residence integration.
 *
 * <h2>Features</h2>
 * <ul>
 *   <li><b>Claim-aware entity skipping</b> – flags that let mob-clearing, item-clearing,
 *       breeding-throttle and mob-despawn passes skip entities inside a Residence claim.</li>
 *   <li><b>Fast claim-membership cache</b> – rather than querying Residence on every call,
 *       a short-lived per-chunk cache holds the result for 5 seconds (configurable).</li>
 * </ul>
 *
 * <h2>Config</h2>
 * <pre>
 * # Claim member cache TTL in milliseconds
 * claim_cache_ttl_ms: 5000
 * # Skip mob wipe inside claims
 * skip_mob_clear_in_claim: true
 * # Skip item despawn inside claims
 * skip_item_clear_in_claim: true
 * # Skip breeding throttle inside claims
 * skip_breeding_throttle_in_claim: false
 * # Skip mob despawn inside claims
 * skip_mob_despawn_in_claim: false
 * </pre>
 */
public final class ResidenceIntegration extends AbstractIntegration {

    /**
     * Identifier for this integration. Its name is spelled differently from the plugin name
     * returned by pluginName().
     */
    public static final String ID = "residence";

    // ── Reflected Residence objects ────────────────────────────────────────

    private volatile Object residenceManager;
    /**
     * Resolved on the runtime class of the manager object. queryClaim needs it, and every lookup
     * answers "no claim" while it is null.
     */
    private volatile Method getByLoc;             // getByLoc(Location)
    private volatile Method getResName;           // getName()
    private volatile Method getResOwner;          // getOwner()

    // ── Feature flags ─────────────────────────────────────────────────────

    private volatile boolean skipMobClearInClaim         = true;
    private volatile boolean skipItemClearInClaim        = true;
    private volatile boolean skipBreedingThrottleInClaim = false;
    private volatile boolean skipMobDespawnInClaim       = false;

    // ── Cache ─────────────────────────────────────────────────────────────

    /**
     * Maps world UID, then chunk key (long) → true if the chunk is inside any claim, so equal chunk
     * keys in different worlds stay apart.
     */
    private final ConcurrentHashMap<UUID, ConcurrentHashMap<Long, Boolean>> cache = new ConcurrentHashMap<>();
    /**
     * The whole cache is dropped once per TTL window, not entry by entry. No entry is served once
     * more than cacheTtlMs has passed since the last clear.
     */
    private volatile long cacheEpoch = 0L;
    /**
     * Written only in onEnable. Not volatile, unlike the flags.
     */
    private long cacheTtlMs = 5000L;

    // ── Construction ──────────────────────────────────────────────────────

    public ResidenceIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "Residence"; }
    @Override public String id()         { return ID; }

    // ── Lifecycle ─────────────────────────────────────────────────────────

    @Override
    protected void onEnable() throws Exception {
        skipMobClearInClaim         = getConfig().getBoolean("skip_mob_clear_in_claim",         true);
        skipItemClearInClaim        = getConfig().getBoolean("skip_item_clear_in_claim",        true);
        skipBreedingThrottleInClaim = getConfig().getBoolean("skip_breeding_throttle_in_claim", false);
        skipMobDespawnInClaim       = getConfig().getBoolean("skip_mob_despawn_in_claim",       false);

        ConfigValidator v = new ConfigValidator(plugin.getLogger(), "residence");
        // If the key is absent, 5000 ms is passed in as the value to validate.
        cacheTtlMs = v.positiveLong("claim_cache_ttl_ms", getConfig().getLong("claim_cache_ttl_ms", 5_000L), 5_000L);

        // ── Hook Residence ────────────────────────────────────────────────

        Class<?> resCls     = Class.forName("com.bekvon.bukkit.residence.Residence");
        Object   instance   = resCls.getMethod("getInstance").invoke(null);
        residenceManager    = resCls.getMethod("getResidenceManager").invoke(instance);

        getByLoc = residenceManager.getClass().getMethod("getByLoc",
                Location.class);

        // Name and owner lookups are optional. If this class or method can't be found, both
        // getters return null while isInsideClaim still works.
        try {
            Class<?> claimCls = Class.forName(
                "com.bekvon.bukkit.residence.protection.ClaimedResidence");
            getResName  = claimCls.getMethod("getName");
            getResOwner = claimCls.getMethod("getOwner");
        } catch (Throwable ignored) {}

    }

    @Override
    protected void onDisable() throws Exception {
        // With the manager cleared, isInsideClaim returns false and queryClaim returns null until
        // the next enable.
        residenceManager = null;
        getByLoc         = null;
        getResName       = null;
        getResOwner      = null;
        cache.clear();
    }

    // ── Public API ────────────────────────────────────────────────────────

    public boolean skipMobClearInClaim()         { return skipMobClearInClaim; }
    public boolean skipItemClearInClaim()        { return skipItemClearInClaim; }
    public boolean skipBreedingThrottleInClaim() { return skipBreedingThrottleInClaim; }
    public boolean skipMobDespawnInClaim()       { return skipMobDespawnInClaim; }

    /**
     * Returns {@code true} if {@code loc} is inside any Residence claim.
     * Results are cached by chunk with a configurable TTL.
     */
    public boolean isInsideClaim(Location loc) {
        if (loc == null || loc.getWorld() == null || residenceManager == null) return false;

        long now = System.currentTimeMillis();
        // Two threads may both see an expired window and both clear. The only cost is a few extra
        // lookups.
        if (now - cacheEpoch > cacheTtlMs) {
            cache.clear();
            cacheEpoch = now;
        }

        // An arithmetic shift floor-divides by 16, so block -1 maps to chunk -1, not 0.
        int cx = loc.getBlockX() >> 4, cz = loc.getBlockZ() >> 4;
        // cx fills the low 32 bits and cz the high 32 bits. For example, cx=-1 and cz=2 give
        // 0x00000002FFFFFFFF.
        long key = ((long)(cx & 0xFFFFFFFFL)) | (((long)(cz & 0xFFFFFFFFL)) << 32);

        ConcurrentHashMap<Long, Boolean> chunks =
                cache.computeIfAbsent(loc.getWorld().getUID(), w -> new ConcurrentHashMap<>());
        Boolean cached = chunks.get(key);
        if (cached != null) return cached;

        // A failed reflective call counts as "no claim". Only a found claim is cached, since a
        // claim may cover only part of the chunk.
        boolean result = queryClaim(loc) != null;
        if (result) chunks.put(key, result);
        return result;
    }

    /**
     * Returns the name of the claim at {@code loc}, or {@code null} if not in a claim
     * or the integration is inactive.
     */
    public String getResidenceName(Location loc) {
        // Not cached. Every call makes a fresh reflective lookup.
        Object claim = queryClaim(loc);
        if (claim == null || getResName == null) return null;
        try {
            Object name = getResName.invoke(claim);
            return name != null ? name.toString() : null;
        } catch (Throwable ignored) { return null; }
    }

    /**
     * Returns the owner of the claim at {@code loc} as a string, or {@code null}.
     */
    public String getResidenceOwner(Location loc) {
        Object claim = queryClaim(loc);
        if (claim == null || getResOwner == null) return null;
        try {
            Object owner = getResOwner.invoke(claim);
            return owner != null ? owner.toString() : null;
        } catch (Throwable ignored) { return null; }
    }

    // ── Private helpers ───────────────────────────────────────────────────

    private Object queryClaim(Location loc) {
        // Any exception from the reflective call, including one thrown inside Residence, is
        // reported as "no claim".
        if (loc == null || residenceManager == null || getByLoc == null) return null;
        try {
            return getByLoc.invoke(residenceManager, loc);
        } catch (Throwable ignored) { return null; }
    }

    /** Invalidates the cache. */
    public void clearCache() { cache.clear(); }
}
