package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

/**
 * Region-aware checks against WorldGuard via reflection.
 *
 * Features:
 * - Tells whether a location lies inside any WG region
 * - Per-chunk region query cache with TTL to avoid repeated WG queries
 */
public final class WorldGuardIntegration extends AbstractIntegration {

    public static final String ID = "worldguard";

    private Object worldGuardInstance;
    private Method getPlatform;
    private Method getRegionContainer;
    private Method createQuery;
    private Method adaptLocation;
    private Method getApplicableRegions;
    private Method regionSetSize;

    /** Cache: world UID -> (chunk key -> whether the region query found any region). Cleared every cacheTtlMs. */
    private final ConcurrentHashMap<java.util.UUID, ConcurrentHashMap<Long, Boolean>> regionCache = new ConcurrentHashMap<>();
    /**
     * Starts at 0, so the first lookup always clears the cache and opens a new window.
     */
    private volatile long cacheEpoch = 0;
    /**
     * Not validated. A value of zero or below clears the cache on nearly every call, which in
     * effect disables caching.
     */
    private long cacheTtlMs = 5000L;

    private boolean skipInsideRegions = true;

    public WorldGuardIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "WorldGuard"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        cacheTtlMs = getConfig().getLong("cache_ttl_ms", 5_000L);
        skipInsideRegions = getConfig().getBoolean("skip_inside_regions", true);

        // Throws if any WorldGuard or WorldEdit class or method is missing, and that fails enable.
        reflectApi();
    }

    @Override
    protected void onDisable() throws Exception {
        worldGuardInstance = null;
        getPlatform = null;
        getRegionContainer = null;
        createQuery = null;
        adaptLocation = null;
        getApplicableRegions = null;
        regionSetSize = null;
        regionCache.clear();
    }

    /**
     * Resolves every Method once by walking live objects. Each lookup after the platform uses the
     * runtime class of the returned object, so implementation methods are found.
     */
    private void reflectApi() throws Exception {
        Class<?> wgCls = Class.forName("com.sk89q.worldguard.WorldGuard");
        worldGuardInstance = wgCls.getMethod("getInstance").invoke(null);
        getPlatform = wgCls.getMethod("getPlatform");

        Class.forName("com.sk89q.worldguard.protection.regions.RegionContainer");
        try {
            Class.forName("com.sk89q.worldguard.bukkit.WorldGuardPlugin");
            // Replaced just below by a lookup on the platform object's own class, so a failure
            // here does no harm.
            getRegionContainer = getPlatform.getReturnType().getMethod("getRegionContainer");
        } catch (Throwable ignored) { /* resolved from the returned platform object below */ }

        // Platform -> RegionContainer
        Object platform = getPlatform.invoke(worldGuardInstance);
        getRegionContainer = platform.getClass().getMethod("getRegionContainer");

        Object regionContainer = getRegionContainer.invoke(platform);
        createQuery = regionContainer.getClass().getMethod("createQuery");

        Class<?> adapterCls = Class.forName("com.sk89q.worldedit.bukkit.BukkitAdapter");
        adaptLocation = adapterCls.getMethod("adapt", Location.class);

        Object query = createQuery.invoke(regionContainer);
        Class<?> queryCls = query.getClass();
        // getApplicableRegions takes a WE Location
        Class<?> weLoc = Class.forName("com.sk89q.worldedit.util.Location");
        getApplicableRegions = queryCls.getMethod("getApplicableRegions", weLoc);

        // Runs a trial query at the first loaded world's spawn to get a real region set whose
        // runtime class exposes size(). This needs at least one loaded world, otherwise enable
        // fails.
        Object testSet = getApplicableRegions.invoke(query, adaptLocation.invoke(null, plugin.getServer().getWorlds().get(0).getSpawnLocation()));
        regionSetSize = testSet.getClass().getMethod("size");
    }

    /**
     * Returns true if the given location is inside any WG region.
     * Result is cached per chunk for {@code cacheTtlMs} milliseconds.
     */
    public boolean isInsideRegion(Location loc) {
        // Returns false without querying before enable, after disable, or when skip_inside_regions
        // is off.
        if (loc == null || loc.getWorld() == null || worldGuardInstance == null) return false;
        if (!skipInsideRegions) return false;

        // Evict stale cache entries on TTL
        long now = System.currentTimeMillis();
        // The whole cache is cleared at once rather than per entry, so an entry lives anywhere
        // from almost 0 up to cacheTtlMs.
        if (now - cacheEpoch > cacheTtlMs) {
            regionCache.clear();
            cacheEpoch = now;
        }

        // Cache key: chunk X in the low 32 bits, chunk Z in the high 32 bits
        int cx = loc.getBlockX() >> 4;
        // The arithmetic shift floors toward negative infinity. Block -1 maps to chunk -1, and
        // block 17 maps to chunk 1.
        int cz = loc.getBlockZ() >> 4;
        // Masking stops a negative X from sign-extending into the Z half. For cx=-1 and cz=2 the
        // key is 0x00000002FFFFFFFF.
        long key = (cx & 0xFFFFFFFFL) | ((cz & 0xFFFFFFFFL) << 32);

        ConcurrentHashMap<Long, Boolean> cache = regionCache.computeIfAbsent(loc.getWorld().getUID(), w -> new ConcurrentHashMap<>());
        Boolean cached = cache.get(key);
        if (cached != null) return cached;

        // Cache miss -> query WG
        boolean result = queryRegions(loc);
        // Only a found region is stored; a miss or failed query is not, since a region may cover
        // only part of the chunk.
        if (result) cache.put(key, result);
        return result;
    }

    /**
     * The chain is rebuilt on each miss because only the Method handles are kept, not the
     * container or the query.
     */
    private boolean queryRegions(Location loc) {
        try {
            // Navigate: worldGuardInstance.getPlatform().getRegionContainer().createQuery().getApplicableRegions(weLoc).size() > 0
            Object platform = getPlatform.invoke(worldGuardInstance);
            Object container = getRegionContainer.invoke(platform);
            Object query = createQuery.invoke(container);
            Object weLoc = adaptLocation.invoke(null, loc);
            Object regionSet = getApplicableRegions.invoke(query, weLoc);
            Object size = regionSetSize.invoke(regionSet);
            // Any non-Integer result, or any exception, reads as outside all regions.
            return size instanceof Integer && (Integer) size > 0;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean shouldSkipInsideRegions() { return skipInsideRegions; }
}
