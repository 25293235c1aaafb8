package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * IridiumSkyBlock extended integration. Wraps the IridiumSkyBlockAPI entry point so
 * no module class touches the API class names directly.
 */
public final class IridiumSkyBlockExpansionIntegration extends AbstractIntegration {

    /**
     * The ID is separate from IridiumSkyblockIntegration's, so the two can be configured and
     * enabled independently.
     */
    public static final String ID = "iridiumskyblock-ext";

    private Object iridiumAPI;
    private Method getIslandByLocation;
    private Method getIslandUpgradeLevel;

    private final ConcurrentHashMap<Long, Boolean> islandCache = new ConcurrentHashMap<>();
    private volatile long cacheEpoch;
    private volatile World cacheWorld;
    private long cacheTtlMs = 5_000L;
    private boolean skipMobClearOnIsland;
    private boolean useIslandEntityCap;
    private int defaultIslandEntityCap;

    public IridiumSkyBlockExpansionIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "IridiumSkyblock"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        cacheTtlMs = getCacheTtlMs();
        skipMobClearOnIsland = getConfig().getBoolean("skip_mob_clear_on_island", true);
        useIslandEntityCap = getConfig().getBoolean("use_island_entity_cap", false);
        defaultIslandEntityCap = getConfig().getInt("default_island_entity_cap", 50);

        Class<?> apiCls = Class.forName("com.iridium.iridiumskyblock.api.IridiumSkyblockAPI");
        iridiumAPI = apiCls.getMethod("getInstance").invoke(null);
        // Takes the first public method named either way that accepts one Location. If none
        // matches, the handle stays null and isOnIsland always returns false.
        for (Method m : iridiumAPI.getClass().getMethods()) {
            if ((m.getName().equals("getIslandViaLocation") || m.getName().equals("getIslandByLocation"))
                    && m.getParameterCount() == 1 && m.getParameterTypes()[0] == Location.class) {
                getIslandByLocation = m; break;
            }
        }
        debug("IridiumSkyBlock expanded. getIslandByLocation=" + (getIslandByLocation != null));
    }

    @Override
    protected void onDisable() throws Exception {
        iridiumAPI = null;
        getIslandByLocation = null;
        islandCache.clear();
    }

    /** True if {@code loc} is inside any island (cached). */
    public boolean isOnIsland(Location loc) {
        if (loc == null || iridiumAPI == null || getIslandByLocation == null) return false;
        long now = System.currentTimeMillis();
        // The whole cache is dropped once per TTL window and whenever the queried world changes.
        // An entry can live up to cacheTtlMs, and the first call always clears because cacheEpoch starts at 0.
        World world = loc.getWorld();
        if (now - cacheEpoch > cacheTtlMs || world != cacheWorld) { islandCache.clear(); cacheEpoch = now; cacheWorld = world; }
        // The arithmetic shift floors toward negative infinity, so block -17 lands in chunk -2.
        // Once a location in a chunk is on an island, every location in it reads as on an island.
        int cx = loc.getBlockX() >> 4, cz = loc.getBlockZ() >> 4;
        // Masking keeps a negative cx from sign-extending into cz's high half. For example, cx=-1,
        // cz=1 packs to 0x00000001FFFFFFFF.
        long key = ((long) cx & 0xFFFFFFFFL) | (((long) cz & 0xFFFFFFFFL) << 32);
        Boolean cached = islandCache.get(key);
        if (cached != null) return cached;
        boolean result = queryIsland(loc);
        // Not on an island is not cached, since an island may cover only part of the chunk.
        if (result) islandCache.put(key, result);
        return result;
    }

    private boolean queryIsland(Location loc) {
        try {
            Object opt = getIslandByLocation.invoke(iridiumAPI, loc);
            if (opt == null) return false;
            // An Optional counts only if present. Any other non-null return is treated as an
            // island. A thrown error yields false.
            if (opt instanceof Optional) return ((Optional<?>) opt).isPresent();
            return true;
        } catch (Throwable ignored) { return false; }
    }

    public boolean skipMobClearOnIsland() { return skipMobClearOnIsland; }
    public boolean useIslandEntityCap() { return useIslandEntityCap; }
    public int defaultIslandEntityCap() { return defaultIslandEntityCap; }
}
