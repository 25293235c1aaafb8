/*
 * Answers whether a location lies in an AreaShop region and exposes two settings for protecting
 * shop entities. onEnable reads the config and binds AreaShop methods by reflection; any handle it
 * cannot find stays null. isInShopRegion checks a per-chunk cache first and falls back to
 * queryShopRegion, which walks every region AreaShop returns. The cache, the epoch and the cached
 * world are shared across callers, so it uses a concurrent map and volatile fields. onDisable
 * clears the handles, after which every query reads false.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

public final class AreaShopIntegration extends AbstractIntegration {

    public static final String ID = "areashop";

    /**
     * Reflective handles into AreaShop, bound in onEnable. Each may be null, and queryShopRegion
     * reads a null handle as "not in a region".
     */
    private Class<?> areaShopClass;
    private Method getInstance;
    private Method getFileManager;
    private Method getRegionsMethod;
    private Method isInRegionMethod;

    /**
     * Keyed by packed chunk coordinates and holding entries for one world at a time. Only a found
     * region is stored, so once a location in a 16x16 chunk column is in a region, every location
     * there reads as in a region.
     */
    private final ConcurrentHashMap<Long, Boolean> regionCache = new ConcurrentHashMap<>();
    /**
     * The whole cache is dropped once per TTL window and whenever the queried world changes;
     * entries carry no timestamps of their own.
     */
    private volatile long cacheEpoch = 0L;
    private volatile UUID cacheWorld;
    private static final long CACHE_TTL_MS = 5_000L;

    private boolean protectShopEntities;
    private int shopEntityRadius;

    public AreaShopIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String pluginName() {
        return "AreaShop";
    }

    @Override
    protected void onEnable() throws Exception {
        // Settings are read before any reflection, so they are set even when the class lookup
        // below makes enabling fail.
        protectShopEntities = getConfig().getBoolean("protect_shop_entities", true);
        final ConfigValidator v = new ConfigValidator(plugin.getLogger(), "areashop");
        // getInt falls back to 8 when the key is absent. The value then goes through the
        // validator, scoped to "areashop", with 8 as its last argument.
        shopEntityRadius = v.positiveInt("shop_entity_radius",
            getConfig().getInt("shop_entity_radius", 8), 8);

        // Class.forName throws ClassNotFoundException when AreaShop is not on the classpath, which
        // ends onEnable before any method lookup.
        areaShopClass = Class.forName("nl.evolutioncoding.areashop.AreaShop");

        try {
            getInstance = areaShopClass.getMethod("getInstance");
        } catch (NoSuchMethodException ignored) {
            // Without a static getInstance, no instance can be reached later, so every region
            // query returns false.
            getInstance = null;
        }

        try {
            getFileManager = areaShopClass.getMethod("getFileManager");
            // The instance and file manager are fetched here only to learn the file manager's
            // runtime class. The three names are tried in order and the first that exists wins.
            final Object instance = getInstance != null ? getInstance.invoke(null) : null;
            final Object fileManager = instance != null ? getFileManager.invoke(instance) : null;
            if (fileManager != null) {
                for (final String name : new String[]{"getRegions", "getShops", "getAllShops"}) {
                    try {
                        getRegionsMethod = fileManager.getClass().getMethod(name);
                        break;
                    } catch (final NoSuchMethodException ignored) {
                        // try next variant
                    }
                }
            }
        } catch (final Throwable ignored) {
            getFileManager = null;
            // Any failure in this block, including an exception thrown by the invoked methods,
            // leaves both handles null rather than half-bound.
            getRegionsMethod = null;
        }

        try {
            final Class<?> generalRegionClass =
                Class.forName("nl.evolutioncoding.areashop.regions.GeneralRegion");
            // isInRegion(Location) is declared on GeneralRegion and is later invoked on each
            // object in the region collection.
            isInRegionMethod = generalRegionClass.getMethod("isInRegion", Location.class);
        } catch (final Throwable ignored) {
            isInRegionMethod = null;
        }

        plugin.getServer().getPluginManager().getPlugin("AreaShop");
    }

    @Override
    protected void onDisable() throws Exception {
        // With areaShopClass null, isInShopRegion returns false at its first check.
        areaShopClass = null;
        getInstance = null;
        getFileManager = null;
        getRegionsMethod = null;
        isInRegionMethod = null;
        regionCache.clear();
    }

    public boolean isInShopRegion(final Location loc) {
        // A null location or world, or an integration that is not enabled, reads as outside every
        // region.
        if (loc == null || loc.getWorld() == null || areaShopClass == null) return false;

        final long now = System.currentTimeMillis();
        final UUID worldId = loc.getWorld().getUID();
        // cacheEpoch starts at 0, so the first call always resets. Example: with the epoch at
        // 4_000 and now at 10_000, the difference of 6_000 exceeds 5_000 and the cache is cleared.
        // A query in a different world clears it too.
        if (now - cacheEpoch > CACHE_TTL_MS || !worldId.equals(cacheWorld)) {
            regionCache.clear();
            cacheEpoch = now;
            cacheWorld = worldId;
        }

        final int cx = loc.getBlockX() >> 4;
        final int cz = loc.getBlockZ() >> 4;
        // Shifting by 4 maps block coordinates to chunk coordinates; block -1 gives chunk -1.
        // Masking with 0xFFFFFFFFL stops a negative cx from sign-extending over cz's half.
        // Example: cx = -1 and cz = 2 give low 32 bits all ones and 2 << 32 in the high bits.
        final long key = ((long) (cx & 0xFFFFFFFFL)) | (((long) (cz & 0xFFFFFFFFL)) << 32);

        final Boolean cached = regionCache.get(key);
        if (cached != null) return cached;

        final boolean result = queryShopRegion(loc);
        // A false result is never stored, so a miss re-runs the full scan. The world is checked
        // again because a concurrent call for another world may have reset the cache while the
        // reflective query ran.
        if (result && worldId.equals(cacheWorld)) regionCache.put(key, result);
        return result;
    }

    /**
     * Resolves the instance, the file manager and the region collection afresh on each call, then
     * tests regions in order until one returns Boolean.TRUE. A region whose check throws is
     * skipped. Any other failure, or a non-Iterable collection, gives false.
     */
    private boolean queryShopRegion(final Location loc) {
        try {
            final Object instance = getInstance != null ? getInstance.invoke(null) : null;
            if (instance == null) return false;

            final Object fileManager = getFileManager != null ? getFileManager.invoke(instance) : null;
            if (fileManager == null || getRegionsMethod == null) return false;

            final Object regions = getRegionsMethod.invoke(fileManager);
            if (!(regions instanceof Iterable)) return false;

            if (isInRegionMethod == null) return false;

            for (final Object region : (Iterable<?>) regions) {
                try {
                    final Object result = isInRegionMethod.invoke(region, loc);
                    if (Boolean.TRUE.equals(result)) return true;
                } catch (final Throwable ignored) {
                    // cannot evaluate this region; skip it
                }
            }
        } catch (final Throwable ignored) {
        }
        return false;
    }

    public boolean isProtectShopEntities() {
        return protectShopEntities;
    }

    public int getShopEntityRadius() {
        return shopEntityRadius;
    }

    /**
     * Only the entries are dropped; the epoch and the cached world stay, so the current TTL window
     * continues.
     */
    public void clearCache() {
        regionCache.clear();
    }
}
