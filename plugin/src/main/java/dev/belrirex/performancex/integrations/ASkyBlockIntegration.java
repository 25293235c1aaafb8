/*
 * Answers whether a location lies on an ASkyBlock island by calling the ASkyBlock API through
 * reflection. It also exposes config flags that tell callers which cleanup steps to skip there.
 * onEnable reads the flags and cache lifetime, then resolves the API singleton and its getIslandAt
 * method; it must run before isOnIsland, which returns false while the API is unresolved and after
 * onDisable. Positive answers are cached per world UID and chunk, and the whole cache is dropped
 * once its lifetime passes.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

public final class ASkyBlockIntegration extends AbstractIntegration {

    public static final String ID = "askyblock";

    private Object api;
    private Method getIslandAt;

    /**
     * Per-world map from packed chunk key to result; it only ever holds true, since negative
     * answers are never stored.
     */
    private final ConcurrentHashMap<UUID, ConcurrentHashMap<Long, Boolean>> cache = new ConcurrentHashMap<>();
    /**
     * Time of the last full clear; starting at 0 makes the first isOnIsland call reset it to the
     * current time.
     */
    private volatile long cacheEpoch = 0L;
    private long cacheTtlMs = 5_000L;

    private volatile boolean skipMobClearOnIsland = true;
    private volatile boolean skipItemClearOnIsland = true;
    private volatile boolean skipMobDespawnOnIsland = false;
    private volatile boolean skipBreedingThrottle = false;
    private volatile int minIslandLevelToSkip = 0;

    public ASkyBlockIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ASkyBlock"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        // Cache lifetime in milliseconds, passed through ConfigValidator with 5000 as the
        // fallback.
        cacheTtlMs = v.positiveLong("island_cache_ttl_ms",
                getConfig().getLong("island_cache_ttl_ms", 5_000L), 5_000L);
        skipMobClearOnIsland = getConfig().getBoolean("skip_mob_clear_on_island", true);
        skipItemClearOnIsland = getConfig().getBoolean("skip_item_clear_on_island", true);
        skipMobDespawnOnIsland = getConfig().getBoolean("skip_mob_despawn_on_island", false);
        skipBreedingThrottle = getConfig().getBoolean("skip_breeding_throttle_on_island", false);
        minIslandLevelToSkip = getConfig().getInt("min_island_level_to_skip", 0);

        // A missing class or method here throws out of onEnable, unlike the level lookup below,
        // whose failure is swallowed.
        Class<?> apiCls = Class.forName("com.wasteofplastic.askyblock.ASkyBlockAPI");
        api = apiCls.getMethod("getInstance").invoke(null);
        getIslandAt = api.getClass().getMethod("getIslandAt", Location.class);
        try {
            getIslandLevel = api.getClass().getMethod("getIslandLevel", UUID.class);
        } catch (Throwable ignored) { /* level lookup optional */ }
    }

    private Method getIslandLevel;

    @Override
    protected void onDisable() throws Exception {
        api = null;
        getIslandAt = null;
        getIslandLevel = null;
        cache.clear();
    }

    public boolean isOnIsland(Location loc) {
        if (loc == null || loc.getWorld() == null || api == null) return false;
        long now = System.currentTimeMillis();
        // Entries expire together rather than one by one: everything is dropped once more than
        // cacheTtlMs has passed since the last clear, however recently an entry was added.
        if (now - cacheEpoch > cacheTtlMs) {
            cache.clear();
            cacheEpoch = now;
        }
        // The arithmetic shift floors toward negative infinity, so block x 37 gives chunk 2 and
        // block x -1 gives chunk -1.
        int cx = loc.getBlockX() >> 4;
        int cz = loc.getBlockZ() >> 4;
        // Each chunk coordinate is masked to 32 bits so a negative cx does not sign-extend over
        // cz; cx -1 with cz 2 packs to 0x00000002FFFFFFFF.
        long key = ((long) (cx & 0xffffffffL)) | (((long) (cz & 0xffffffffL)) << 32);
        ConcurrentHashMap<Long, Boolean> worldCache =
                cache.computeIfAbsent(loc.getWorld().getUID(), k -> new ConcurrentHashMap<>());
        Boolean cached = worldCache.get(key);
        if (cached != null) return cached;
        boolean result = query(loc);
        // Not on an island is not cached, since an island may cover only part of the chunk.
        if (result) worldCache.put(key, result);
        return result;
    }

    private boolean query(Location loc) {
        try {
            // Any reflective failure reads as not on an island.
            return getIslandAt.invoke(api, loc) != null;
        } catch (Throwable ignored) { return false; }
    }

    public void clearCache() { cache.clear(); }

    public boolean skipMobClearOnIsland() { return skipMobClearOnIsland; }
    public boolean skipItemClearOnIsland() { return skipItemClearOnIsland; }
    public boolean skipMobDespawnOnIsland() { return skipMobDespawnOnIsland; }
    public boolean skipBreedingThrottle() { return skipBreedingThrottle; }
}
