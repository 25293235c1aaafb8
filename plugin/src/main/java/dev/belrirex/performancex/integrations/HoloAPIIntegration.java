/*
 * Finds a hologram manager reflectively by trying two known class layouts in turn, caches its
 * lookup methods, and answers whether an entity belongs to a hologram. Up to three checks run in
 * falling cost: a direct manager query, a scan of every hologram's entity, and a metadata marker.
 * The first two need handles set by a successful onEnable, while the metadata check works
 * regardless. onDisable drops every reflective handle.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Collection;

import org.bukkit.entity.Entity;

/**
 * Integration with HoloAPI.
 *
 * Protects hologram entities from culling/cleanup and provides access to hologram data.
 */
public final class HoloAPIIntegration extends AbstractIntegration {

    public static final String ID = "holoapi";
    private Object holoManager;
    private Method getHolograms;
    /**
     * Resolved lazily from the first hologram's class during a scan and reused for every later
     * hologram and call, so all holograms are assumed to expose the same getEntity.
     */
    private Method getHoloEntity;
    private Method entityBelongsToHolo;

    private static final String META_KEY = "holoapi-hologram";

    private volatile boolean hologramExclusion = true;
    /**
     * Read from config on enable and only exposed through its getter; this class does not use it
     * itself.
     */
    private volatile int hologramCullDistance = 48;

    public HoloAPIIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "HoloAPI"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        hologramExclusion = getConfig().getBoolean("hologram_exclusion", true);
        hologramCullDistance = getConfig().getInt("hologram_cull_distance", 48);

        // The second layout is tried only if the first fails completely; if neither resolves,
        // onEnable throws and no hologram check beyond metadata can succeed.
        boolean resolved = tryResolve("com.sainttx.holograms.api.HologramManager", "com.sainttx.holograms.HoloAPI");
        if (!resolved) {
            resolved = tryResolve("net.noctuam.holoapi.HoloAPI", null);
        }
        if (!resolved) {
            throw new ClassNotFoundException("HoloAPI registry class not found in any known package");
        }
    }

    /**
     * Returns true as soon as the manager class loads, even when no instance or method could be
     * obtained, which leaves holoManager null. Only a failed class load moves on to the alternate
     * class. That class merely being present also counts as success, with no handles set.
     */
    private boolean tryResolve(String managerClassName, String altClassName) {
        try {
            Class<?> managerCls = Class.forName(managerClassName);
            try {
                Method getInstance = managerCls.getMethod("getInstance");
                // getInstance is tried first and get() only if it throws; if both fail,
                // holoManager keeps whatever value it already had.
                holoManager = getInstance.invoke(null);
            } catch (Throwable t) {
                try {
                    Method get = managerCls.getMethod("get");
                    holoManager = get.invoke(null);
                } catch (Throwable ignored) {}
            }

            // The two method lookups are independent, so a missing one still leaves the other
            // check usable.
            if (holoManager != null) {
                try {
                    getHolograms = holoManager.getClass().getMethod("getHolograms");
                } catch (Throwable ignored) {}
                try {
                    entityBelongsToHolo = holoManager.getClass().getMethod("isHologramEntity", Entity.class);
                    debug("Resolved HoloAPI#isHologramEntity(Entity)");
                } catch (Throwable ignored) {}
            }
            debug("Resolved HoloAPI manager from " + managerClassName);
            return true;
        } catch (Throwable t) {
            // A null alternate name, as in the second layout, means a failed class load returns
            // false at once.
            if (altClassName != null) {
                try {
                    Class.forName(altClassName);
                    debug("Resolved HoloAPI fallback class " + altClassName);
                    return true;
                } catch (Throwable ignored) {}
            }
            return false;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Clearing these turns off the manager query and the scan, so only the metadata fallback
        // can still match.
        holoManager = null;
        getHolograms = null;
        getHoloEntity = null;
        entityBelongsToHolo = null;
    }

    public boolean isHoloAPIHologram(Entity entity) {
        if (entity == null) return false;

        // Fast path using manager method
        if (entityBelongsToHolo != null && holoManager != null) {
            try {
                // A false or non-Boolean result falls through to the slower checks instead of
                // returning false.
                Object r = entityBelongsToHolo.invoke(holoManager, entity);
                if (r instanceof Boolean && (Boolean) r) return true;
            } catch (Throwable ignored) {}
        }

        // Try to check holograms list and match entity
        if (holoManager != null && getHolograms != null) {
            try {
                // Each call fetches and walks the whole collection again, so its cost grows with
                // the hologram count; a result that is not a Collection skips this check.
                Object result = getHolograms.invoke(holoManager);
                if (result instanceof Collection) {
                    Collection<?> holograms = (Collection<?>) result;
                    for (Object hologram : holograms) {
                        try {
                            if (getHoloEntity == null) {
                                getHoloEntity = hologram.getClass().getMethod("getEntity");
                            }
                            Object holoEnt = getHoloEntity.invoke(hologram);
                            // equals on the queried entity treats a null hologram entity as no
                            // match.
                            if (entity.equals(holoEnt)) return true;
                        } catch (Throwable ignored) {}
                    }
                }
            } catch (Throwable ignored) {}
        }

        // Fallback: metadata check
        try {
            // Matches when any metadata value under the key reads as true; an entity with no
            // values under that key does not match.
            if (entity.getMetadata(META_KEY).stream().anyMatch(mv -> mv.asBoolean())) return true;
        } catch (Throwable ignored) {}

        return false;
    }

    public boolean isHologramExclusion() { return hologramExclusion; }
    public int getHologramCullDistance() { return hologramCullDistance; }
}
