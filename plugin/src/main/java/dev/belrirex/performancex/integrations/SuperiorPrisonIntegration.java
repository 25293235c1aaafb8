/*
 * Answers whether a location lies inside a SuperiorPrison mine, reaching the mine controller
 * through reflection and caching positive answers per chunk. onEnable reads the protection flag
 * and the throttle, loads the SuperiorPrison class (failing if it is absent), and resolves
 * getInstance, getMineController and a Location lookup method. isInMine empties the cache when the
 * throttle window has passed or the world changes, then checks the cache before calling queryMine.
 * onDisable drops the reflected handles, which makes isInMine return false.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

public final class SuperiorPrisonIntegration extends AbstractIntegration {

    public static final String ID = "superiorprison";

    /**
     * Non-null only after a successful onEnable. isInMine treats null as no mine.
     */
    private Class<?> superiorPrisonClass;
    private Method getInstance;
    private Method getMineController;

    /**
     * Set to the first candidate method found on the controller's runtime class. It stays null if
     * none match, so every query reports no mine.
     */
    private Method getMineAt;

    /**
     * Maps a packed chunk key to whether a mine was found there. The whole map is cleared at once
     * when the throttle window expires or the queried world changes.
     */
    private final ConcurrentHashMap<Long, Boolean> mineCache = new ConcurrentHashMap<>();

    /**
     * Time in milliseconds of the last cache clear. Because it starts at 0, the first isInMine
     * call clears the cache and sets the time.
     */
    private volatile long cacheEpoch = 0L;

    /**
     * World whose chunks the cache currently holds.
     */
    private volatile UUID cacheWorld;

    /**
     * Also serves as the cache lifetime in isInMine.
     */
    private long rankCheckThrottleMs;

    private boolean protectMineEntities;

    public SuperiorPrisonIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id() { return ID; }
    @Override public String pluginName() { return "SuperiorPrison"; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(this.plugin.getLogger(), ID);
        this.protectMineEntities = getConfig().getBoolean("protect_mine_entities", true);
        // The configured value and the default of 500 both go to the validator, which was built
        // with the plugin logger and this id.
        this.rankCheckThrottleMs = v.positiveLong("rank_check_throttle_ms", getConfig().getLong("rank_check_throttle_ms", 500L), 500L);

        // Class.forName throws if SuperiorPrison is absent, so enable fails here before anything
        // else is resolved.
        this.superiorPrisonClass = Class.forName("com.bgsoftware.superiorprison.SuperiorPrison");
        try { this.getInstance = this.superiorPrisonClass.getMethod("getInstance"); } catch (NoSuchMethodException ignored) { this.getInstance = null; }
        try {
            this.getMineController = this.superiorPrisonClass.getMethod("getMineController");
            // The controller is fetched here only to learn its runtime class. If getInstance is
            // missing or returns null, getMineAt stays null.
            Object instance = this.getInstance != null ? this.getInstance.invoke(null) : null;
            Object mineController = instance != null ? this.getMineController.invoke(instance) : null;
            if (mineController != null) {
                // Resolve the mine lookup method taking a Location; tries several known names.
                Class<?> mcClass = mineController.getClass();
                String[] candidates = { "getMineAt", "getMine", "getMineContaining" };
                for (String name : candidates) {
                    try { this.getMineAt = mcClass.getMethod(name, Location.class); break; } catch (NoSuchMethodException ignored) {}
                }
            }
        } catch (Throwable ignored) {
            // Any reflective failure leaves both handles null, so queryMine returns false instead
            // of throwing.
            this.getMineController = null;
            this.getMineAt = null;
        }

        this.plugin.getServer().getPluginManager().getPlugin(pluginName());
    }

    @Override
    protected void onDisable() throws Exception {
        this.superiorPrisonClass = null;
        this.getInstance = null;
        this.getMineController = null;
        this.getMineAt = null;
        this.mineCache.clear();
    }

    public boolean isInMine(Location loc) {
        if (loc == null || loc.getWorld() == null || this.superiorPrisonClass == null) return false;
        long now = System.currentTimeMillis();

        UUID world = loc.getWorld().getUID();
        // With a 500 ms throttle, a call at 1700 after a clear at 1000 gives 700 > 500, so the
        // cache is emptied. A call at 1400 keeps it. A query in a different world also empties it.
        if (now - this.cacheEpoch > this.rankCheckThrottleMs || !world.equals(this.cacheWorld)) {
            this.mineCache.clear();
            this.cacheEpoch = now;
            this.cacheWorld = world;
        }
        // Results are cached per chunk of the most recently queried world.
        int cx = loc.getBlockX() >> 4;
        int cz = loc.getBlockZ() >> 4;
        // Packs the chunk x into the low 32 bits and z into the high 32 bits. The masks stop a
        // negative x from filling the high bits; for example, cx = -1 and cz = 2 give
        // 0x00000002FFFFFFFF.
        long key = ((long) cx & 0xffffffffL) | (((long) cz & 0xffffffffL) << 32);
        Boolean cached = this.mineCache.get(key);
        if (cached != null) return cached;
        boolean result = queryMine(loc);
        // Not in a mine is not cached, since a mine may cover only part of the chunk.
        if (result) this.mineCache.put(key, result);
        return result;
    }

    private boolean queryMine(Location loc) {
        try {
            // The instance and controller are fetched again on each query rather than stored.
            Object instance = this.getInstance != null ? this.getInstance.invoke(null) : null;
            if (instance == null) return false;
            Object mineController = this.getMineController != null ? this.getMineController.invoke(instance) : null;
            if (mineController == null || this.getMineAt == null) return false;
            Object mine = this.getMineAt.invoke(mineController, loc);
            if (mine == null) return false;
            // A non-Optional result counts as a mine because it is non-null. An Optional counts
            // only when it holds a value.
            if (!(mine instanceof Optional<?> opt)) return true;
            return opt.isPresent();
        } catch (Throwable ignored) { return false; }
    }

    public boolean isProtectMineEntities() { return this.protectMineEntities; }

    public long getRankCheckThrottleMs() { return this.rankCheckThrottleMs; }

    // Invalidates the cached mine lookups.
    public void clearCache() { this.mineCache.clear(); }
}
