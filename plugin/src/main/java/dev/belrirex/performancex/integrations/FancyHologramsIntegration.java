package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;

/**
 * Integrates with FancyHolograms to protect hologram entities from PerformanceX
 * limiters and culling, and to offer PerformanceX backend display holograms.
 */
public final class FancyHologramsIntegration extends AbstractIntegration {

    public static final String ID = "fancyholograms";

    private boolean protectFromEntityLimiter;

    private boolean protectFromCulling;

    /** PerformanceX-managed FancyHolograms holograms. Key: PerfX hologram name. */
    private final java.util.Map<String, Object> managedHolograms = new java.util.LinkedHashMap<>();

    public FancyHologramsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "FancyHolograms";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        protectFromEntityLimiter = getConfig().getBoolean("protect_from_entity_limiter", true);
        protectFromCulling = getConfig().getBoolean("protect_from_culling", true);

        // Presence is checked by class lookup rather than by plugin name. A ClassNotFoundException
        // here makes enabling fail.
        Class.forName("de.oliver.fancyholograms.api.FancyHologramsPlugin");
        debug("FancyHolograms detected via class check");
    }

    @Override
    protected void onDisable() throws Exception {
        // Disabling tears down every hologram made through createHologram.
        removeAllHolograms();
    }

    /**
     * Returns true if the entity is a FancyHolograms hologram display entity.
     */
    public boolean isHologramEntity(Entity entity) {
        if (entity == null) return false;
        try {
            var pdc = entity.getPersistentDataContainer();
            // Any key in the fancyholograms namespace marks the entity. Errors while reading the
            // container give false.
            for (NamespacedKey key : pdc.getKeys()) {
                if ("fancyholograms".equals(key.getNamespace())) {
                    return true;
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    public boolean protectFromEntityLimiter() {
        return protectFromEntityLimiter;
    }

    public boolean protectFromCulling() {
        return protectFromCulling;
    }

    /** Holograms backend feature enabled? */
    public boolean isBackendEnabled() {
        // Read from config on every call and defaults to true. It is false whenever isEnabled() is
        // false.
        return isEnabled() && getConfig().getBoolean("perf_display_backend", true);
    }

    /** Creates a PerfX-managed FancyHolograms hologram. */
    public boolean createHologram(String name, Location location, List<String> lines) {
        try {
            // The FancyHolograms name carries a prefix, but the map key does not. For example,
            // "spawn" is stored under "spawn" and named "px_spawn".
            String fhName = "px_" + name;
            removeHologram(name);
            de.oliver.fancyholograms.api.HologramManager mgr =
                    de.oliver.fancyholograms.api.FancyHologramsPlugin.get().getHologramManager();
            de.oliver.fancyholograms.api.data.TextHologramData data =
                    new de.oliver.fancyholograms.api.data.TextHologramData(fhName, location);
            data.setText(lines);
            data.setPersistent(false);
            de.oliver.fancyholograms.api.hologram.Hologram h = mgr.create(data);
            mgr.addHologram(h);
            h.createHologram();
            // Tracked only after every call above succeeds, so a failure returns false and leaves
            // the name untracked. Reusing a name removes the earlier hologram before creating the
            // new one.
            managedHolograms.put(name, h);
            return true;
        } catch (Throwable t) {
            plugin.getLogger().warning("[FancyHolograms] createHologram failed for '" + name + "': " + t);
            return false;
        }
    }

    /** Updates text on a PerfX-managed FancyHolograms hologram. */
    public void updateHologram(String name, List<String> lines) {
        Object obj = managedHolograms.get(name);
        // Unknown names are ignored.
        if (obj == null) return;
        try {
            de.oliver.fancyholograms.api.hologram.Hologram h =
                    (de.oliver.fancyholograms.api.hologram.Hologram) obj;
            ((de.oliver.fancyholograms.api.data.TextHologramData) h.getData()).setText(lines);
            h.queueUpdate();
            h.refreshForViewers();
        } catch (Throwable t) {
            plugin.getLogger().warning("[FancyHolograms] updateHologram failed for '" + name + "': " + t);
        }
    }

    /** Removes a PerfX-managed FancyHolograms hologram. */
    public void removeHologram(String name) {
        // Removed from the map before the library calls, so the name is dropped even if those
        // calls fail. Their errors are swallowed.
        Object obj = managedHolograms.remove(name);
        if (obj == null) return;
        try {
            de.oliver.fancyholograms.api.hologram.Hologram h =
                    (de.oliver.fancyholograms.api.hologram.Hologram) obj;
            de.oliver.fancyholograms.api.FancyHologramsPlugin.get()
                    .getHologramManager().removeHologram(h);
            h.deleteHologram();
        } catch (Throwable ignored) {}
    }

    /** Removes all PerfX-managed FancyHolograms holograms. */
    public void removeAllHolograms() {
        // Iterates over a copy of the keys because removeHologram mutates the map. Walking the
        // live key set would throw ConcurrentModificationException.
        for (String name : new ArrayList<>(managedHolograms.keySet())) removeHologram(name);
    }

    /** Returns true if a PerfX-managed FancyHolograms hologram exists with the given name. */
    public boolean hasHologram(String name) {
        return managedHolograms.containsKey(name);
    }
}
