/*
 * Binds reflectively to the HolographicDisplays API on enable; it requires the entry class, its
 * static get() and isHologramEntity(Entity), and caches getHolograms() only when present.
 * isHologram asks the API directly, while getHologramCount and isNearHologram enumerate the
 * holograms and report -1 or false when enumeration is missing or fails. The five skip flags are
 * read together on enable and are only exposed for other modules to consult. Until onEnable sets
 * the handles, and after onDisable clears them, every query returns its unavailable result.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * Integration with HolographicDisplays.
 *
 * <p>Detects hologram entities via the HolographicDisplaysAPI so that
 * PerformanceX modules can skip them in MobClear, EntityLimiter,
 * MobAiThrottler, CollisionLimiter and EntityCulling passes.</p>
 */
public final class HolographicDisplaysIntegration extends AbstractIntegration {

    public static final String ID = "holographicdisplays";

    // Resolved reflectively so no compile-time dependency on the plugin is needed
    private Object api;
    /**
     * Required: if the lookup fails, onEnable throws NoSuchMethodException, unlike the optional
     * getHolograms.
     */
    private Method isHologramEntity;
    private Method getHolograms;

    // Pre-read settings
    private volatile boolean skipInMobClear             = true;
    private volatile boolean skipInEntityLimiter        = true;
    private volatile boolean skipInEntityCulling        = true;
    private volatile boolean skipInMobAiThrottler       = true;
    private volatile boolean skipInCollisionLimiter     = true;

    public HolographicDisplaysIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "HolographicDisplays"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The flags are read before any reflection, so they are updated even when binding to the
        // API then throws.
        skipInMobClear         = getConfig().getBoolean("skip_in_mob_clear",        true);
        skipInEntityLimiter    = getConfig().getBoolean("skip_in_entity_limiter",   true);
        skipInEntityCulling    = getConfig().getBoolean("skip_in_entity_culling",   true);
        skipInMobAiThrottler   = getConfig().getBoolean("skip_in_mob_ai_throttler", true);
        skipInCollisionLimiter = getConfig().getBoolean("skip_in_collision_limiter", true);

        Class<?> apiCls = Class.forName("me.filoghost.holographicdisplays.api.HolographicDisplaysAPI");
        Method get = apiCls.getMethod("get");
        // get() is static, so it is invoked with a null receiver; a missing class or method here
        // propagates out of onEnable.
        api = get.invoke(null);

        isHologramEntity = api.getClass().getMethod("isHologramEntity", Entity.class);

        // getHolograms() is optional; enumeration features are disabled without it
        try {
            getHolograms = api.getClass().getMethod("getHolograms");
        } catch (Throwable ignored) {
            getHolograms = null;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        api = null;
        isHologramEntity = null;
        getHolograms = null;
    }

    /**
     * Returns {@code true} if {@code entity} is a hologram entity registered
     * with the HolographicDisplaysAPI.
     */
    public boolean isHologram(Entity entity) {
        // All three must be present, so a null entity or an integration that was never enabled or
        // has been disabled yields false without calling the API.
        if (entity == null || api == null || isHologramEntity == null) return false;
        try {
            Object result = isHologramEntity.invoke(api, entity);
            // A false, null or non-Boolean result counts as not a hologram, and so does any
            // exception.
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Returns the total number of registered holograms, or -1 if unavailable. */
    public int getHologramCount() {
        // -1 keeps an unavailable count apart from a real count of zero.
        if (api == null || getHolograms == null) return -1;
        try {
            // Each call fetches the collection again, so the count reflects the current registry.
            Object result = getHolograms.invoke(api);
            if (!(result instanceof Collection)) return -1;
            return ((Collection<?>) result).size();
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Checks whether any registered hologram is within {@code radius} blocks of
     * {@code location}.
     */
    public boolean isNearHologram(Location location, int radius) {
        // A null location or missing enumeration gives false, the same answer as no hologram
        // nearby.
        if (location == null || api == null || getHolograms == null) return false;
        try {
            Object result = getHolograms.invoke(api);
            if (!(result instanceof Collection)) return false;
            // Squared distances avoid a square root, and widening to double before multiplying
            // prevents int overflow; for example, radius 48 gives 2304.0, and radius -5 also gives
            // 25.0.
            double radiusSq = (double) radius * radius;
            for (Object hologram : (Collection<?>) result) {
                try {
                    // The position getter is looked up on every hologram's own class during each
                    // call, so holograms of differing classes still resolve.
                    Method getPosition = hologram.getClass().getMethod("getPosition");
                    Object position = getPosition.invoke(hologram);
                    if (position == null) continue;
                    // Prefer toLocation() when the position offers it
                    try {
                        Method toLocation = position.getClass().getMethod("toLocation");
                        Location holoLoc = (Location) toLocation.invoke(position);
                        // The world check comes first because Bukkit's distanceSquared throws when
                        // the two locations are in different worlds.
                        if (holoLoc != null && holoLoc.getWorld() != null
                                && holoLoc.getWorld().equals(location.getWorld())
                                && holoLoc.distanceSquared(location) <= radiusSq) {
                            return true;
                        }
                    } catch (Throwable ignored2) {
                        // Try alternate API: position has getWorldName(), getX(), getY(), getZ()
                        Method getWorld = position.getClass().getMethod("getWorldName");
                        Method getX = position.getClass().getMethod("getX");
                        Method getY = position.getClass().getMethod("getY");
                        Method getZ = position.getClass().getMethod("getZ");
                        // This fallback runs only when looking up, calling or casting toLocation
                        // throws, not when it returns a location that is null or out of range; a
                        // missing getter here sends the hologram to the outer catch, which skips
                        // it.
                        String worldName = (String) getWorld.invoke(position);
                        // Worlds are compared by name, and a location without a world never
                        // matches.
                        if (location.getWorld() != null && location.getWorld().getName().equals(worldName)) {
                            double dx = ((Number) getX.invoke(position)).doubleValue() - location.getX();
                            double dy = ((Number) getY.invoke(position)).doubleValue() - location.getY();
                            double dz = ((Number) getZ.invoke(position)).doubleValue() - location.getZ();
                            // For example, dx=3, dy=4 and dz=0 give 25.0, which matches when the
                            // radius is 5.
                            if ((dx * dx + dy * dy + dz * dz) <= radiusSq) {
                                return true;
                            }
                        }
                    }
                } catch (Throwable ignored) {
                    // Skip this hologram if we can't determine its location
                }
            }
        } catch (Throwable ignored) {
            // API failure — conservatively return false
        }
        // Reached when no hologram lies within the radius, or when enumeration failed as a whole.
        return false;
    }

    // ── Settings accessors ───────────────────────────────────────────────────

    public boolean skipInMobClear()         { return skipInMobClear; }
    /**
     * Each returns the value read at the last onEnable, or true if the integration has never been
     * enabled.
     */
    public boolean skipInEntityLimiter()    { return skipInEntityLimiter; }
    public boolean skipInEntityCulling()    { return skipInEntityCulling; }
    public boolean skipInMobAiThrottler()   { return skipInMobAiThrottler; }
    public boolean skipInCollisionLimiter() { return skipInCollisionLimiter; }
}
