/*
 * Wraps the Lands API, reached by reflection, to answer whether a location's chunk is claimed and
 * to read the name and owner of the land there. onEnable must run first: it reads config, obtains
 * the API object for this plugin and finds the methods. Each query returns false or null while the
 * API object is null, as after onDisable. Claim answers are cached per world and chunk, and the
 * whole cache is dropped once its TTL passes; name and owner lookups skip the cache and ask the
 * API every time.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class LandsIntegration extends AbstractIntegration {

    public static final String ID = "lands";

    private Object   landsApi;
    private Method   getLandWorld, hasLandChunk, getLand, getLandName, getOwnerUID;

    /**
     * Maps a world UID to its map of packed chunk keys and claim answers; concurrent so lookups on
     * several threads can fill it.
     */
    private final Map<UUID, Map<Long, Boolean>> claimCache = new ConcurrentHashMap<>();
    /**
     * Start of the current cache window; at 0 the first claim check clears the cache and starts
     * timing.
     */
    private volatile long cacheEpoch = 0L;
    private long cacheTtlMs = 5_000L;

    private boolean skipBreedingThrottleInClaim   = false;
    private boolean skipMobAiThrottlerInClaim     = false;

    public LandsIntegration(final PerformanceXPlugin plugin) { super(plugin);
}

    @Override public String pluginName() { return "Lands"; }

    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final ConfigValidator v = new ConfigValidator(this.plugin.getLogger(), "lands");
        // The TTL passes through the validator, with 5000 ms as the fallback.
        this.cacheTtlMs = v.positiveLong("claim_cache_ttl_ms",
                getConfig().getLong("claim_cache_ttl_ms", 5000L), 5000L);

        this.skipBreedingThrottleInClaim = getConfig().getBoolean("skip_breeding_throttle_in_claim", false);
        this.skipMobAiThrottlerInClaim   = getConfig().getBoolean("skip_mob_ai_throttler_in_claim", false);

        final Class<?> cls = Class.forName("me.angeschossen.lands.api.LandsIntegration");

        // Tries the factory that takes JavaPlugin first, and tries the one taking Plugin only on
        // NoSuchMethodException; any other failure leaves onEnable by exception.
        try {
            this.landsApi = cls.getMethod("of", JavaPlugin.class).invoke(null, this.plugin);
        } catch (final NoSuchMethodException ignored) {
            this.landsApi = cls.getMethod("of", Plugin.class).invoke(null, this.plugin);
        }
        this.getLandWorld = cls.getMethod("getLandWorld", World.class);

        final Class<?> landWorldCls = Class.forName("me.angeschossen.lands.api.land.LandWorld");
        this.hasLandChunk = landWorldCls.getMethod("hasLandChunk", Chunk.class);
        this.getLand = landWorldCls.getMethod("getLand", int.class, int.class);

        final Class<?> landCls = Class.forName("me.angeschossen.lands.api.land.Land");
        this.getLandName  = landCls.getMethod("getName");
        this.getOwnerUID  = landCls.getMethod("getOwnerUID");
    }

    @Override
    protected void onDisable() throws Exception {
        this.landsApi      = null;
        this.getLandWorld  = null;
        this.hasLandChunk  = null;
        this.getLand       = null;
        this.getLandName   = null;
        this.getOwnerUID   = null;
    }

    public boolean skipBreedingThrottleInClaim() { return this.skipBreedingThrottleInClaim; }

    public boolean skipMobAiThrottlerInClaim() { return this.skipMobAiThrottlerInClaim; }

    public boolean isInsideClaim(final Location loc) {
        if (loc == null || loc.getWorld() == null || this.landsApi == null) return false;

        final long now = System.currentTimeMillis();
        // One clear covers every world, so all answers expire together; with the default 5000 ms,
        // an answer stored at time 2000 is dropped by the first call after 7000.
        if (now - this.cacheEpoch > this.cacheTtlMs) { this.claimCache.clear(); this.cacheEpoch = now; }

        final int cx = loc.getBlockX() >> 4, cz = loc.getBlockZ() >> 4;
        // Packs chunk x into the high 32 bits and z into the low 32. Masking z keeps a negative
        // value from overwriting x, so x -1 and z 2 give 0xFFFFFFFF00000002.
        final long key = ((long) cx << 32) | (cz & 0xFFFFFFFFL);
        final Map<Long, Boolean> cache =
                this.claimCache.computeIfAbsent(loc.getWorld().getUID(), w -> new ConcurrentHashMap<>());
        final Boolean cached = cache.get(key);
        if (cached != null) return cached;

        try {
            final Object landWorld = this.getLandWorld.invoke(this.landsApi, loc.getWorld());
            // A world with no land world is cached as unclaimed for the rest of the window.
            if (landWorld == null) { cache.put(key, Boolean.FALSE); return false; }

            final Object res = this.hasLandChunk.invoke(landWorld, loc.getChunk());
            // Only a Boolean true counts as claimed; any other return value is cached as false.
            final boolean result = res instanceof Boolean && (Boolean) res;
            cache.put(key, result);
            return result;
        } catch (final Throwable t) {
            // Failures return false without caching, so the next call for this chunk asks the API
            // again.
            return false;
        }
    }

    public String getLandName(final Location loc) {
        if (loc == null || loc.getWorld() == null || this.landsApi == null) return null;
        try {
            final Object landWorld = this.getLandWorld.invoke(this.landsApi, loc.getWorld());
            if (landWorld == null) return null;
            final int cx = loc.getBlockX() >> 4, cz = loc.getBlockZ() >> 4;
            // Passes chunk coordinates straight to getLand, unlike isInsideClaim, which passes the
            // Chunk object to hasLandChunk.
            final Object land = this.getLand.invoke(landWorld, cx, cz);
            if (land == null) return null;
            final Object name = this.getLandName.invoke(land);
            return name instanceof String ? (String) name : null;
        } catch (final Throwable t) { return null; }
    }

    public UUID getLandOwner(final Location loc) {
        if (loc == null || loc.getWorld() == null || this.landsApi == null) return null;
        try {
            final Object landWorld = this.getLandWorld.invoke(this.landsApi, loc.getWorld());
            if (landWorld == null) return null;
            final int cx = loc.getBlockX() >> 4, cz = loc.getBlockZ() >> 4;
            final Object land = this.getLand.invoke(landWorld, cx, cz);
            if (land == null) return null;
            // A null or non-UUID owner comes back as null, the same as when there is no land or a
            // call fails.
            final Object owner = this.getOwnerUID.invoke(land);
            return owner instanceof UUID ? (UUID) owner : null;
        } catch (final Throwable t) { return null; }
    }

    /**
     * Clears the cached answers without moving the window start, so the TTL keeps counting from
     * the last flush.
     */
    public void clearCache() { this.claimCache.clear(); }
}
