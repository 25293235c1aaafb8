/*
 * Answers whether a location lies inside a Kingdoms land claim by calling a land lookup found by
 * reflection. Each answer is cached per world and chunk for a short window to limit reflective
 * calls. onEnable reads the config flags and finds the lookup; isInsideClaim returns false until
 * both the plugin object and the method are set, and again after onDisable nulls them. The skip
 * flags and chance are only read here and handed out through accessors for other code to act on.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

public final class KingdomsIntegration extends AbstractIntegration {

    public static final String ID = "kingdoms";

    private Object kingdomsPlugin;
    private Method getLand;

    /**
     * Fallback cache used only for locations whose world is null; all other locations use the
     * per-world map below.
     */
    private final ConcurrentHashMap<Long, Boolean> claimCache = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, ConcurrentHashMap<Long, Boolean>> worldClaimCaches = new ConcurrentHashMap<>();
    /**
     * Time of the last cache flush in milliseconds; because it starts at 0, the first lookup
     * clears the caches and opens the first window.
     */
    private volatile long cacheEpoch = 0;
    private long cacheTtlMs = 5000;

    private boolean skipMobClear;
    private boolean skipItemClear;
    private boolean skipMobDespawn;
    private int skipChancePercent;

    public KingdomsIntegration(final PerformanceXPlugin plugin) { super(plugin);
}

    @Override public String pluginName() { return "Kingdoms"; }

    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final ConfigValidator v = new ConfigValidator(this.plugin.getLogger(), "kingdoms");

        this.cacheTtlMs = getCacheTtlMs();
        this.skipMobClear = getConfig().getBoolean("skip_mob_clear_inside_claim", true);
        this.skipItemClear = getConfig().getBoolean("skip_item_clear_inside_claim", true);
        this.skipMobDespawn = getConfig().getBoolean("skip_mob_despawn_inside_claim", false);
        // The validator keeps the chance within 0 to 100, with 100 as the default.
        this.skipChancePercent = v.rangeInt("skip_chance_percent", getConfig().getInt("skip_chance_percent", 100), 0, 100);

        final Class<?> cls = Class.forName("org.kingdoms.main.Kingdoms");
        this.kingdomsPlugin = cls.getMethod("get").invoke(null);

        // Takes the first public method, in getMethods order, that is named getLandAt or getLand
        // and takes a single Location. If none matches, getLand stays null and every claim check
        // returns false.
        for (final Method m : this.kingdomsPlugin.getClass().getMethods()) {
            if ((m.getName().equals("getLandAt") || m.getName().equals("getLand")) && m.getParameterCount() == 1
                    && m.getParameterTypes()[0] == Location.class) {
                this.getLand = m;
                break;
            }
        }

        debug("Kingdoms API reflected. getLand=" + (this.getLand != null));
    }

    @Override
    protected void onDisable() throws Exception {
        this.kingdomsPlugin = null;
        this.getLand = null;
        this.claimCache.clear();
        this.worldClaimCaches.clear();
    }

    public boolean isInsideClaim(final Location loc) {
        if (loc == null || this.kingdomsPlugin == null || this.getLand == null) return false;
        if (!isEnabledInWorld(loc.getWorld())) return false;

        final long now = System.currentTimeMillis();
        // Once the TTL has passed, every world's cache is flushed at once rather than expiring
        // entries one by one; with a 5000 ms TTL, an answer cached at 1000 ms survives at most
        // until the first call after 6000 ms.
        if (now - this.cacheEpoch > this.cacheTtlMs) {
            this.claimCache.clear();
            this.worldClaimCaches.clear();
            this.cacheEpoch = now;
        }

        // The arithmetic shift floors to chunk coordinates, so block 17 maps to chunk 1 and block
        // -1 to chunk -1.
        final int cx = loc.getBlockX() >> 4;
        final int cz = loc.getBlockZ() >> 4;
        // Packs chunk x into the low 32 bits and chunk z into the high 32. For x 3 and z -1 the
        // key is 0xFFFFFFFF00000003; masking x stops a negative value from filling the high bits.
        final long key = ((long) cx & 0xFFFF_FFFFL) | (((long) cz & 0xFFFF_FFFFL) << 32);
        final ConcurrentHashMap<Long, Boolean> cache = loc.getWorld() == null ? this.claimCache
                : this.worldClaimCaches.computeIfAbsent(loc.getWorld().getUID(), k -> new ConcurrentHashMap<>());
        final Boolean cached = cache.get(key);
        if (cached != null) return cached;

        // A lookup that fails returns false, and that false is cached like a real answer for the
        // rest of the window.
        final boolean result = queryLand(loc);
        cache.put(key, result);
        return result;
    }

    /**
     * Any non-null land object counts as claimed.
     */
    private boolean queryLand(final Location loc) {
        try {
            final Object land = this.getLand.invoke(this.kingdomsPlugin, loc);
            return land != null;
        } catch (final Throwable ignored) {
            return false;
        }
    }

    public boolean skipMobClear()     { return this.skipMobClear; }
    public boolean skipItemClear()    { return this.skipItemClear; }
    public boolean skipMobDespawn()   { return this.skipMobDespawn; }
    public int skipChancePercent()    { return this.skipChancePercent; }
}
