package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * Integration for Graves.
 * Lets modules recognise grave entities so that entity-limiter / mob-clear / entity-culling /
 * collision-limiter can skip them, and can protect items lying near a grave.
 * <p>
 *   The Graves plugin is looked up via the plugin manager; its grave manager is accessed
 *   through reflection to avoid hard API coupling:
 *     getGraveManager().getGrave(Entity) — find grave from entity (optional)
 *     getGraveManager().getGrave(Location) — find grave at location (optional)
 *   Fallback: metadata / persistent data checks and a simple entity radius scan.
 * </p>
 */
public final class GravesIntegration extends AbstractIntegration {

    public static final String ID = "graves";

    // ── Reflection cache ───────────────────────────────────────────────────────
    private Method getGraveManager;
    private Method getGraveFromEntity; // getGraveManager().getGrave(Entity) — may not exist
    private Method getGraveFromLoc;    // getGraveManager().getGrave(Location) — may not exist
    private Object graveManager;

    // ── Config flags ──────────────────────────────────────────────────────────
    private volatile boolean skipInMobClear       = true;
    private volatile boolean skipInEntityLimiter  = true;
    private volatile boolean skipInEntityCulling  = true;
    private volatile boolean skipInCollisionLimiter = true;

    // ── Feature: grave item protection ────────────────────────────────────────
    private volatile boolean protectGraveItems = true;
    private volatile boolean protectGraveFromDespawn = true;
    private volatile int     graveItemProtectRadius = 5;

    public GravesIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "Graves"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        // Config is read before the Graves checks below, so these values are set even when
        // enabling then throws.
        skipInMobClear         = getConfig().getBoolean("skip_in_mob_clear", true);
        skipInEntityLimiter    = getConfig().getBoolean("skip_in_entity_limiter", true);
        skipInEntityCulling    = getConfig().getBoolean("skip_in_entity_culling", true);
        skipInCollisionLimiter = getConfig().getBoolean("skip_in_collision_limiter", true);
        protectGraveItems      = getConfig().getBoolean("protect_grave_items", true);
        protectGraveFromDespawn = getConfig().getBoolean("protect_grave_items_from_despawn", true);
        // The validator is given 5 as its fallback. The radius is a half-extent, so 5 scans a
        // 10-block cube around the location.
        graveItemProtectRadius = v.positiveInt("grave_item_protect_radius",
                getConfig().getInt("grave_item_protect_radius", 5), 5);

        // Verify Graves class loadable
        Class.forName("com.ranull.graves.Graves");

        // Class.forName above throws if the Graves class is missing, and a missing plugin instance
        // throws too; either way onEnable ends with an exception.
        Plugin gravesPlugin = plugin.getServer().getPluginManager().getPlugin("Graves");
        if (gravesPlugin == null) throw new IllegalStateException("Graves not found");

        // Any failure resolving or calling getGraveManager is swallowed. Enabling still succeeds
        // with graveManager null, and lookups then rely only on metadata, persistent data and
        // radius scans.
        try {
            Class<?> gravesCls = gravesPlugin.getClass();
            getGraveManager = gravesCls.getMethod("getGraveManager");
            graveManager = getGraveManager.invoke(gravesPlugin);

            // Optional methods — not fatal if absent
            try {
                // Looked up on the manager's runtime class; when absent the field stays null and
                // isGraveEntity skips the reflection step.
                getGraveFromEntity = graveManager.getClass().getMethod("getGrave", Entity.class);
            } catch (NoSuchMethodException ignored) {}

            try {
                getGraveFromLoc = graveManager.getClass().getMethod("getGrave", Location.class);
            } catch (NoSuchMethodException ignored) {}

        } catch (Throwable ignored) {
            graveManager = null;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        getGraveManager = null;
        getGraveFromEntity = null;
        getGraveFromLoc = null;
        graveManager = null;
    }

    // ── Public API ─────────────────────────────────────────────────────────────

    /**
     * Returns true if the given entity is a grave entity placed by the Graves plugin.
     * Uses metadata and NamespacedKey heuristics first, then falls back to reflection.
     */
    public boolean isGraveEntity(Entity entity) {
        if (entity == null) return false;
        // Fast path: check well-known metadata key
        if (entity.hasMetadata("graves") || entity.hasMetadata("grave_entity")) return true;
        // Check persistent data container for graves namespace
        try {
            // Any key in the "graves" namespace counts, whatever its name or value. Errors reading
            // the container fall through to the reflection check.
            for (NamespacedKey key : entity.getPersistentDataContainer().getKeys()) {
                if (key.getNamespace().equals("graves")) return true;
            }
        } catch (Throwable ignored) {}
        // Reflection fallback
        if (graveManager != null && getGraveFromEntity != null) {
            try {
                // Only a non-null result means a grave; an exception here falls through to false.
                Object grave = getGraveFromEntity.invoke(graveManager, entity);
                return grave != null;
            } catch (Throwable ignored) {}
        }
        return false;
    }

    /**
     * Returns true if a grave is found at the location via the Graves API, or, when that
     * lookup is unavailable or fails, if a grave entity exists within the protect radius.
     * Used to decide whether to protect items near a grave.
     */
    public boolean isNearGrave(Location loc) {
        if (loc == null || loc.getWorld() == null) return false;
        // Reflection: center grave lookup
        if (graveManager != null && getGraveFromLoc != null) {
            // A successful lookup is final: a null result returns false without the radius scan,
            // which runs only when this lookup is unavailable or throws.
            try {
                Object grave = getGraveFromLoc.invoke(graveManager, loc);
                return grave != null;
            } catch (Throwable ignored) {}
        }
        // Fast fallback: scan nearby entities for grave metadata
        try {
            int r = graveItemProtectRadius;
            // getNearbyEntities takes half-extents, so r=5 checks a 10×10×10 box centred on loc.
            // Each entity found goes through the full isGraveEntity check.
            Collection<Entity> nearby = loc.getWorld().getNearbyEntities(loc, r, r, r);
            for (Entity e : nearby) {
                if (isGraveEntity(e)) return true;
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Returns true if an item at this location should be protected
     * because a grave is present nearby.
     */
    public boolean shouldProtectItem(Location itemLoc) {
        // Returns false before any lookup when protection is off or the location is null.
        return protectGraveItems && itemLoc != null && isNearGrave(itemLoc);
    }

    public boolean skipInMobClear()         { return skipInMobClear; }
    public boolean skipInEntityLimiter()    { return skipInEntityLimiter; }
    public boolean skipInEntityCulling()    { return skipInEntityCulling; }
    public boolean skipInCollisionLimiter() { return skipInCollisionLimiter; }
    public boolean protectGraveItems()      { return protectGraveItems; }
    public boolean protectGraveFromDespawn(){ return protectGraveFromDespawn; }
    public int     graveItemProtectRadius() { return graveItemProtectRadius; }
}
