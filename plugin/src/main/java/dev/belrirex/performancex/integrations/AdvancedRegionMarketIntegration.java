/*
 * Answers whether a location lies inside a region for clearing logic and exposes the skip settings
 * for mob and item clears. onEnable loads the settings and must obtain the AdvancedRegionMarket
 * instance reflectively, or it throws; until that handle is set, isInsideRentedRegion returns
 * false. Lookups go through the WorldGuard integration per chunk, and their results are kept in a
 * shared map that is wiped whole once its age exceeds the TTL.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

public final class AdvancedRegionMarketIntegration extends AbstractIntegration {

    public static final String ID = "advancedregionmarket";

    private Object armAPI;
    private Method isRentedOrBoughtRegion;

    /** Cache world:chunkX:chunkZ -> region verdict. */
    private final ConcurrentHashMap<String, Boolean> regionCache = new ConcurrentHashMap<>();
    /**
     * Time of the last cache wipe. Starting at 0 means the first lookup normally finds the cache
     * expired and starts a new period.
     */
    private volatile long cacheEpoch = 0;
    private long cacheTtlMs = 10_000;

    private boolean skipMobClear;
    private boolean skipItemClear;
    private int skipChancePercent;

    public AdvancedRegionMarketIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "AdvancedRegionMarket";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        cacheTtlMs = getCacheTtlMs();
        skipMobClear = getConfig().getBoolean("skip_mob_clear_in_rented_region", true);
        skipItemClear = getConfig().getBoolean("skip_item_clear_in_rented_region", true);
        skipChancePercent = getConfig().getInt("skip_chance_percent", 100);

        Class<?> apiCls = Class.forName("nl.thewild.advancedregionmarket.AdvancedRegionMarket");
        // getInstance is invoked with a null receiver, so it must be static; any reflection
        // failure propagates out of onEnable.
        armAPI = apiCls.getMethod("getInstance").invoke(null);

        debug("AdvancedRegionMarket API located: " + armAPI.getClass().getSimpleName());
    }

    @Override
    protected void onDisable() throws Exception {
        armAPI = null;
        isRentedOrBoughtRegion = null;
        regionCache.clear();
    }

    /**
     * Returns true if the location is inside a region, as reported by the WorldGuard integration.
     * Verdicts are cached per chunk.
     */
    public boolean isInsideRentedRegion(Location loc) {
        if (loc == null || armAPI == null) {
            return false;
        }
        if (!isEnabledInWorld(loc.getWorld())) {
            return false;
        }

        final long now = System.currentTimeMillis();
        // Expiry is all or nothing: every cached chunk is dropped at once. With a 10 000 ms TTL, a
        // lookup 10 001 ms after the last wipe clears the map.
        if (now - cacheEpoch > cacheTtlMs) {
            regionCache.clear();
            cacheEpoch = now;
        }

        // Chunk-level cache: aggregate block coords to chunk for speed.
        final int cx = loc.getBlockX() >> 4;
        // The arithmetic shift floors toward negative infinity, so block X 37 gives chunk 2 and
        // block X -1 gives chunk -1, matching 16-block chunks.
        final int cz = loc.getBlockZ() >> 4;
        // The world name is part of the key, so equal chunk coordinates in different worlds never
        // share a verdict.
        final String key = loc.getWorld().getName() + ':' + cx + ':' + cz;
        final Boolean cached = regionCache.get(key);
        if (cached != null) {
            return cached;
        }

        // Fallback: region tracking via WorldGuard integration.
        final boolean result = queryRegion(loc);
        // Only an inside verdict is cached, since a region may cover only part of the chunk.
        if (result) regionCache.put(key, result);
        return result;
    }

    private boolean queryRegion(Location loc) {
        // Delegates to the WorldGuard integration's region check.
        final WorldGuardIntegration wg = (WorldGuardIntegration) plugin.integrationManager().get("worldguard");
        // Returns false when the "worldguard" integration is unregistered or disabled. The cast
        // requires that entry to be a WorldGuardIntegration.
        return wg != null && wg.isEnabled() && wg.isInsideRegion(loc);
    }

    public boolean skipMobClear() { return skipMobClear; }
    public boolean skipItemClear() { return skipItemClear; }
    public int skipChancePercent() { return skipChancePercent; }
}
