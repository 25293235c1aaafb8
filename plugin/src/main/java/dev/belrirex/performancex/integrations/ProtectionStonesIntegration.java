package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

/**
 * Direct integration with the ProtectionStones plugin
 * ({@code dev.espi.protectionstones}) using reflection. When the plugin
 * classes cannot be resolved, enabling fails.
 *
 * <p>Provides:
 * <ul>
 *   <li>{@link #skipMobClear()} / {@link #skipItemClear()} — read
 *       from the integration config.</li>
 *   <li>{@link #isInsideClaim(Location)} — wraps
 *       {@code APIUtil.getRegionsContaining(loc)} and treats any
 *       non-empty result as "inside a claim".</li>
 *   <li>{@link #getRegionOwner(Location)} — returns the owners of the
 *       first region at the location as a string.</li>
 * </ul>
 *
 * <p>Positive claim lookups are cached per chunk coordinates of one world;
 * the whole cache is dropped every {@code region_cache_ttl_ms} (default 5 s)
 * and when a different world is queried.
 */
public final class ProtectionStonesIntegration extends AbstractIntegration {

    public static final String ID = "protectionstones";
    public String id() { return ID; }
    public String pluginName() { return "ProtectionStones"; }

    private volatile Object apiUtil;
    private volatile Method getRegionsContaining;
    private volatile Method listIsEmpty;
    private volatile Method listGet;
    private volatile Method getOwners;

    private volatile boolean skipMobClear = true;
    private volatile boolean skipItemClear = true;
    private volatile boolean skipBreedingThrottle = false;
    private volatile boolean skipMobDespawn = false;

    private final ConcurrentHashMap<Long, Boolean> cache =
            new ConcurrentHashMap<>();
    private volatile long cacheEpoch = 0L;
    private long cacheTtlMs = 5000L;
    private UUID cacheWorld;

    public ProtectionStonesIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    protected void onEnable() throws Exception {
        this.skipMobClear = getConfig().getBoolean("skip_mob_clear", true);
        this.skipItemClear = getConfig().getBoolean("skip_item_clear", true);
        this.skipBreedingThrottle = getConfig().getBoolean("skip_breeding_throttle", false);
        this.skipMobDespawn = getConfig().getBoolean("skip_mob_despawn", false);

        final ConfigValidator validator =
                new ConfigValidator(plugin.getLogger(), ID);
        this.cacheTtlMs = validator.positiveLong("region_cache_ttl_ms",
                getConfig().getLong("region_cache_ttl_ms", 5000L), 5000L);

        // Resolve once via reflection: static ProtectionStones.getAPIUtil().
        final Class<?> psCls = Class.forName("dev.espi.protectionstones.ProtectionStones");
        // A missing ProtectionStones class or method throws out of onEnable, which is how enabling
        // fails when the plugin is absent.
        final Method getApiUtil = psCls.getMethod("getAPIUtil");
        this.apiUtil = getApiUtil.invoke(null);

        // Resolved on the runtime class of the returned object, so the method must be public
        // there.
        this.getRegionsContaining = apiUtil.getClass().getMethod("getRegionsContaining",
                Location.class);

        // List-style helpers we lean on for the cheap "is it empty?" probe.
        final Method isEmpty = List.class.getMethod("isEmpty");
        // These are invoked through the List interface, so any List implementation works. A
        // non-List result makes invoke throw, and the lookup then reports no claim.
        this.listIsEmpty = isEmpty;
        final Method getIdx = List.class.getMethod("get", int.class);
        this.listGet = getIdx;
        // PSRegion is optional. Without it getRegionOwner always returns null while claim checks
        // keep working.
        try {
            final Class<?> regionCls = Class.forName("dev.espi.protectionstones.PSRegion");
            this.getOwners = regionCls.getMethod("getOwners");
        } catch (final Throwable ignored) { /* optional */ }
    }

    @Override
    protected void onDisable() throws Exception {
        // With apiUtil null, both lookups return early before touching the cache or reflection.
        this.apiUtil = null;
        this.getRegionsContaining = null;
        this.listIsEmpty = null;
        this.listGet = null;
        this.getOwners = null;
        this.cache.clear();
    }

    public boolean skipMobClear() { return skipMobClear; }
    public boolean skipItemClear() { return skipItemClear; }
    public boolean skipBreedingThrottle() { return skipBreedingThrottle; }
    public boolean skipMobDespawn() { return skipMobDespawn; }

    /**
     * Returns true when {@code loc} is inside one or more ProtectionStones
     * regions. A positive result is cached per chunk for {@code region_cache_ttl_ms}.
     */
    public boolean isInsideClaim(final Location loc) {
        // A missing world or an unresolved API reads as outside any claim.
        if (loc == null || loc.getWorld() == null || apiUtil == null) return false;
        final long now = System.currentTimeMillis();
        final UUID worldId = loc.getWorld().getUID();
        // The whole cache is dropped once the TTL has passed since the last clear, not per entry,
        // and whenever a different world is queried.
        // With a 5000 ms TTL, an entry stored 4900 ms in lives only 100 ms.
        synchronized (cache) {
            if (now - this.cacheEpoch > this.cacheTtlMs || !worldId.equals(this.cacheWorld)) {
                this.cache.clear();
                this.cacheEpoch = now;
                this.cacheWorld = worldId;
            }
        }
        // The arithmetic shift floors toward chunk coordinates, negatives included: block x -1
        // gives chunk -1, and x 35 gives 2.
        final int cx = loc.getBlockX() >> 4;
        final int cz = loc.getBlockZ() >> 4;
        // The mask stops a negative cx from sign-extending into the high half. cx 2 and cz -2 give
        // key 0xFFFFFFFE00000002.
        final long key = ((long) (cx & 0xFFFFFFFFL)) | (((long) (cz & 0xFFFFFFFFL)) << 32);
        // Every location in a chunk gets true once any location queried there was inside a claim,
        // until the next clear.
        final Boolean cached;
        synchronized (cache) {
            cached = worldId.equals(this.cacheWorld) ? cache.get(key) : null;
        }
        if (cached != null) return cached;
        // A negative or failed query is not stored, since a claim may cover only part of the chunk.
        final boolean result = query(loc);
        if (result) {
            synchronized (cache) {
                if (worldId.equals(this.cacheWorld)) cache.put(key, result);
            }
        }
        return result;
    }

    /**
     * Returns the owners of the first region at {@code loc} as a string, or
     * {@code null} when no region claims the location.
     */
    public String getRegionOwner(final Location loc) {
        // Not cached: each call goes through the reflective region lookup.
        if (loc == null || apiUtil == null || getRegionsContaining == null) return null;
        try {
            final Object regions = getRegionsContaining.invoke(apiUtil, loc);
            if (regions == null) return null;
            final Boolean empty = (Boolean) listIsEmpty.invoke(regions);
            if (empty == null || empty) return null;
            final Object region = listGet.invoke(regions, 0);
            if (region == null || getOwners == null) return null;
            final Object owners = getOwners.invoke(region);
            return owners != null ? owners.toString() : null;
        } catch (final Throwable ignored) {
            return null;
        }
    }

    private boolean query(final Location loc) {
        try {
            final Object regions = getRegionsContaining.invoke(apiUtil, loc);
            if (regions == null) return false;
            final Boolean empty = (Boolean) listIsEmpty.invoke(regions);
            return empty != null && !empty;
        } catch (final Throwable ignored) {
            return false;
        }
    }

    public void clearCache() { cache.clear(); }
}
