/*
 * Answers whether a location lies on an island of the skyblock plugin by calling that plugin's API
 * through reflection, and caches positive answers per chunk. onEnable reads the config flags and
 * cache lifetime, then resolves the API singleton and its location lookup; a missing class or
 * method throws out of onEnable. isOnIsland returns false until onEnable has set the API and again
 * after onDisable clears it. The cache map, epoch and world fields are shared between calling
 * threads.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

/** Exposes whether a given location is on an IridiumSkyblock island. */
public final class IridiumSkyblockIntegration extends AbstractIntegration {

    public static final String ID = "iridiumskyblock";

    private Object iridiumApi;
    private Method getIslandViaLocation;
    private Method isPresent;

    /**
     * Keys are packed chunk coordinates of the cached world, and only true values are stored.
     */
    private final ConcurrentHashMap<Long, Boolean> cache = new ConcurrentHashMap<>();
    /**
     * Starting at 0 makes the first isOnIsland call always pass the TTL test and reset the cache.
     */
    private volatile long cacheEpoch = 0L;
    /** World whose chunks the cache currently holds; the cache is cleared when it changes. */
    private volatile UUID cacheWorld;
    private long cacheTtlMs = 5_000L;

    private volatile boolean skipMobClearOnIsland = true;
    private volatile boolean skipItemClearOnIsland = true;
    private volatile boolean skipMobDespawnOnIsland = false;
    private volatile boolean skipBreedingThrottle = false;

    public IridiumSkyblockIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "IridiumSkyblock"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), "iridiumskyblock");
        // The raw config value goes through the validator, with 5_000 ms as its fallback default.
        cacheTtlMs = v.positiveLong("island_cache_ttl_ms",
                getConfig().getLong("island_cache_ttl_ms", 5_000L), 5_000L);
        skipMobClearOnIsland = getConfig().getBoolean("skip_mob_clear_on_island", true);
        skipItemClearOnIsland = getConfig().getBoolean("skip_item_clear_on_island", true);
        skipMobDespawnOnIsland = getConfig().getBoolean("skip_mob_despawn_on_island", false);
        skipBreedingThrottle = getConfig().getBoolean("skip_breeding_throttle_on_island", false);

        Class<?> apiCls = Class.forName("com.iridium.iridiumskyblock.api.IridiumSkyblockAPI");
        iridiumApi = apiCls.getMethod("getInstance").invoke(null);
        // getMethod needs a public method taking exactly Location; otherwise NoSuchMethodException
        // fails the enable.
        getIslandViaLocation = iridiumApi.getClass().getMethod("getIslandViaLocation", Location.class);
    }

    @Override
    protected void onDisable() throws Exception {
        iridiumApi = null;
        getIslandViaLocation = null;
        cache.clear();
    }

    public boolean isOnIsland(Location loc) {
        // The world null check guards the getUID call below.
        if (loc == null || loc.getWorld() == null || iridiumApi == null) return false;
        long now = System.currentTimeMillis();
        // With a 5_000 ms TTL and an epoch of 1_000, the first call at 6_001 or later clears
        // everything and restarts the window.
        if (now - cacheEpoch > cacheTtlMs) { cache.clear(); cacheEpoch = now; }
        UUID world = loc.getWorld().getUID();
        // cacheWorld is null at first, so the first call clears; queries that alternate between
        // two worlds clear the cache on every call.
        if (!world.equals(cacheWorld)) { cache.clear(); cacheWorld = world; }
        // The arithmetic shift floors, so block 31 is chunk 1 and block -17 is chunk -2.
        int cx = loc.getBlockX() >> 4;
        int cz = loc.getBlockZ() >> 4;
        // cx fills the low 32 bits and cz the high 32; masking stops a negative cx from
        // sign-extending into cz's bits, so cx -1, cz 0 gives 0x00000000FFFFFFFF.
        long key = ((long) cx & 0xFFFFFFFFL) | (((long) cz & 0xFFFFFFFFL) << 32);
        Boolean cached = cache.get(key);
        if (cached != null) return cached;
        // Another thread may switch cacheWorld while the lookup runs, so the store below also
        // checks the world again.
        boolean result = query(loc);
        // Not on an island is not cached, since an island may cover only part of the chunk.
        if (result && world.equals(cacheWorld)) cache.put(key, result);
        return result;
    }

    /**
     * The lookup result is read through a reflective isPresent call on its runtime class, so any
     * object with a public Boolean isPresent works.
     */
    private boolean query(Location loc) {
        try {
            Object optional = getIslandViaLocation.invoke(iridiumApi, loc);
            if (optional == null) return false;
            Method isP = optional.getClass().getMethod("isPresent");
            Object present = isP.invoke(optional);
            // A non-Boolean isPresent result counts as not on an island.
            return present instanceof Boolean && (Boolean) present;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The epoch and world are left as they are, so the next TTL reset keeps its earlier schedule.
     */
    public void clearCache() { cache.clear(); }

    public boolean skipMobClearOnIsland() { return skipMobClearOnIsland; }
    public boolean skipItemClearOnIsland() { return skipItemClearOnIsland; }
    public boolean skipMobDespawnOnIsland() { return skipMobDespawnOnIsland; }
    public boolean skipBreedingThrottle() { return skipBreedingThrottle; }
}
