/*
 * Answers whether a Bukkit location lies on a PlotSquared plot, calling PlotSquared only through
 * reflection. onEnable reads the config flags and looks up each reflective method by name.
 * isOnPlot then invokes that chain and caches positive answers per world and chunk, clearing the
 * whole cache once the TTL has passed. onDisable nulls the handles, which makes every later
 * isOnPlot call return false. The skip flags are only stored here and exposed through getters for
 * callers to act on.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

public final class PlotSquaredIntegration extends AbstractIntegration {

    public static final String ID = "plotsquared";

    /**
     * These are set together in onEnable. psGet also marks the enabled state: while it is null,
     * isOnPlot returns false before touching the cache.
     */
    private Method psGet;
    private Method getPlotAreaManager;
    private Method getApplicablePlotArea;
    private Method locationAt;
    private Method getPlotAtBlock;
    private Method hasOwner;

    /**
     * Maps a world UID and then a packed chunk key to the plot answer. The whole map is dropped
     * once cacheTtlMs has passed since the last clear.
     */
    private final Map<UUID, Map<Long, Boolean>> plotCache = new ConcurrentHashMap<>();
    /**
     * Holds the millisecond time of the last TTL clear. It starts at 0, so the first isOnPlot call
     * always clears the empty map and sets the epoch.
     */
    private volatile long cacheEpoch = 0L;
    private long cacheTtlMs = 5_000L;

    private volatile boolean skipMobClear = true;
    private volatile boolean skipItemClear = true;
    private volatile boolean skipMobDespawn = false;
    private volatile boolean onlyClaimed = true;

    public PlotSquaredIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlotSquared"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), "plotsquared");
        cacheTtlMs = v.positiveLong("plot_cache_ttl_ms",
                getConfig().getLong("plot_cache_ttl_ms", 5_000L), 5_000L);
        skipMobClear = getConfig().getBoolean("skip_mob_clear_on_plot", true);
        skipItemClear = getConfig().getBoolean("skip_item_clear_on_plot", true);
        skipMobDespawn = getConfig().getBoolean("skip_mob_despawn_on_plot", false);
        onlyClaimed = getConfig().getBoolean("only_claimed_plots", true);

        // Missing classes or methods throw out of onEnable, so no handle set below exists without
        // the ones before it. get() is invoked here only to find the runtime class that declares
        // getPlotAreaManager; if it returned null, getClass() would throw.
        Class<?> psCls = Class.forName("com.plotsquared.core.PlotSquared");
        psGet = psCls.getMethod("get");
        Object psInst = psGet.invoke(null);
        getPlotAreaManager = psInst.getClass().getMethod("getPlotAreaManager");

        Class<?> pamCls = Class.forName("com.plotsquared.core.plot.PlotAreaManager");
        Class<?> psLocCls = Class.forName("com.plotsquared.core.location.Location");
        getApplicablePlotArea = pamCls.getMethod("getApplicablePlotArea", psLocCls);
        // at is static and is later invoked with a null receiver, taking the world name and the
        // block x, y and z.
        locationAt = psLocCls.getMethod("at", String.class, int.class, int.class, int.class);

        Class<?> plotAreaCls = Class.forName("com.plotsquared.core.plot.PlotArea");
        getPlotAtBlock = plotAreaCls.getMethod("getPlotAbs", psLocCls);

        Class<?> plotCls = Class.forName("com.plotsquared.core.plot.Plot");
        hasOwner = plotCls.getMethod("hasOwner");
    }

    @Override
    protected void onDisable() throws Exception {
        // The flags go back to the same values as their field initializers. cacheTtlMs and
        // cacheEpoch keep their current values.
        psGet = null;
        getPlotAreaManager = null;
        getApplicablePlotArea = null;
        locationAt = null;
        getPlotAtBlock = null;
        hasOwner = null;
        skipMobClear = true;
        skipItemClear = true;
        skipMobDespawn = false;
        onlyClaimed = true;
        plotCache.clear();
    }

    /**
     * The method resolves PlotSquared, its area manager, the area at the location and the plot
     * there, in that order. A null at any step answers false.
     */
    public boolean isOnPlot(Location loc) {
        if (loc == null || loc.getWorld() == null || psGet == null) return false;
        long now = System.currentTimeMillis();
        // The cache is cleared on wall-clock age, not per entry. With the 5000 ms default and a
        // clear at time 6000, a call at 11000 keeps the cache, while a call at 11001 clears it.
        if (now - cacheEpoch > cacheTtlMs) {
            plotCache.clear();
            cacheEpoch = now;
        }
        // An arithmetic shift by 4 keeps negative coordinates in the right chunk: block x -1 gives
        // chunk -1, and block x 17 gives chunk 1.
        int cx = loc.getBlockX() >> 4;
        int cz = loc.getBlockZ() >> 4;
        // cz is masked to unsigned so that a negative value does not sign-extend over cx in the
        // high half. For example, cx=1 and cz=-1 give 0x00000001FFFFFFFF.
        long key = ((long) cx << 32) | (cz & 0xFFFFFFFFL);
        Map<Long, Boolean> cache =
                plotCache.computeIfAbsent(loc.getWorld().getUID(), w -> new ConcurrentHashMap<>());
        Boolean cached = cache.get(key);
        // Once a block looked up in a chunk is on a plot, every block in that chunk reads as on a
        // plot until the next clear.
        if (cached != null) return cached;
        try {
            // These early exits do cache false, unlike the final result. The chunk then reads as
            // not on a plot until the next clear.
            Object psInst = psGet.invoke(null);
            if (psInst == null) { cache.put(key, Boolean.FALSE); return false; }
            Object manager = getPlotAreaManager.invoke(psInst);
            if (manager == null) { cache.put(key, Boolean.FALSE); return false; }
            // The location is built from the world name, not its UID, and uses exact block
            // coordinates. The PlotSquared check is therefore per block, even though the cache is
            // keyed per chunk.
            Object psLoc = locationAt.invoke(null, loc.getWorld().getName(),
                    loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
            Object area = getApplicablePlotArea.invoke(manager, psLoc);
            if (area == null) { cache.put(key, Boolean.FALSE); return false; }
            Object plot = getPlotAtBlock.invoke(area, psLoc);
            boolean result;
            if (plot == null) {
                result = false;
            } else if (onlyClaimed) {
                Object owned = hasOwner.invoke(plot);
                // Only a Boolean true counts as owned. A null or any other value means the
                // location is not on a plot.
                result = owned instanceof Boolean && (Boolean) owned;
            } else {
                result = true;
            }
            // Not on a plot is not cached, since a plot may cover only part of the chunk.
            if (result) cache.put(key, result);
            return result;
        } catch (Throwable t) {
            return false;
        }
    }

    public boolean skipMobClear()   { return skipMobClear; }
    public boolean skipItemClear()  { return skipItemClear; }
    public boolean skipMobDespawn() { return skipMobDespawn; }

    /**
     * This empties every world's map but leaves cacheEpoch as it is, so the next TTL clear still
     * counts from the earlier clear.
     */
    public void clearCache() { plotCache.clear(); }
}
