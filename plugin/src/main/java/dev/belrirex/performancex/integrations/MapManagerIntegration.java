package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.MapMeta;

/**
 * MapManager integration.
 *
 * Exposes isMapFrameEntity(Entity) so map frame entities can be recognised
 * and protected when protect_map_frame_entities = true.
 *
 * The MapManager class is looked up from a list of known class paths; if none
 * is present, the "MapManager" plugin object's class is used instead.
 *
 * ── Config ────────────────────────────────────────────────────────────────────
 *
 * integrations:
 *   mapmanager:
 *     protect_map_frame_entities: true
 */
public final class MapManagerIntegration extends AbstractIntegration {

    public static final String ID = "mapmanager";

    // Hold reference to MapManager objects for reflection-based queries
    private Class<?> mapManagerClass;
    private Method   getInstance;
    private Method   isMapFrameMethod;

    /**
     * False before the first enable. On enable it is read from config with a default of true.
     */
    private boolean protectMapFrameEntities;

    public MapManagerIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MapManager"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        protectMapFrameEntities = getConfig().getBoolean("protect_map_frame_entities", true);

        // Try known class paths in order
        String[] candidates = {
            "com.github.johnnyjayjay.spigotmaps.MapManager",
            "de.themoep.minedown.MapManager",
            "com.github.johnnyjayjay.maps.MapManager",
            "net.vitacraft.mapmanager.MapManager"
        };

        // The first candidate that loads wins and later ones are not tried. A hit here also skips
        // the plugin lookup below.
        for (String candidate : candidates) {
            try {
                mapManagerClass = Class.forName(candidate);
                break;
            } catch (ClassNotFoundException ignored) {}
        }

        // Reached only when no candidate loads. A missing plugin then fails the enable; otherwise
        // the plugin's own class is used.
        if (mapManagerClass == null) {
            // Fallback: check if plugin exists but use reflection
            org.bukkit.plugin.Plugin mm = plugin.getServer().getPluginManager().getPlugin("MapManager");
            if (mm == null) throw new IllegalStateException("MapManager plugin not found");
            // Plugin object itself can delegate to reflection for runtime checks
            mapManagerClass = mm.getClass();
        }

        // Try to get the instance via getInstance() — used for isMapFrame lookups
        try {
            // When there is no public getInstance(), the field stays null and strategy 1 in
            // isMapFrameEntity is never used.
            getInstance = mapManagerClass.getMethod("getInstance");
        } catch (NoSuchMethodException ignored) {
            getInstance = null;
        }

        // Try to find a "isMapFrame(ItemFrame)" or similar method
        Object instance = null;
        // Invoked as a static method. Any failure leaves instance null, and then no frame-check
        // method is searched for.
        try { if (getInstance != null) instance = getInstance.invoke(null); } catch (Throwable ignored) {}
        if (instance != null) {
            Class<?> instClass = instance.getClass();
            // Names are tried in this order. The first public method taking exactly an ItemFrame
            // is kept.
            for (String name : new String[]{"isMapFrame", "isManagedFrame", "isRegistered"}) {
                try {
                    isMapFrameMethod = instClass.getMethod(name, ItemFrame.class);
                    break;
                } catch (NoSuchMethodException ignored) {}
            }
        }

    }

    @Override
    protected void onDisable() throws Exception {
        mapManagerClass  = null;
        getInstance      = null;
        isMapFrameMethod = null;
    }

    // ─── Public API ──────────────────────────────────────────────────────────

    /**
     * Returns true if this entity is a MapManager-managed map frame.
     *
     * Strategy (tried in order):
     *   1. Reflection: if a MapManager instance and isMapFrame(ItemFrame) are available,
     *      its result is returned directly.
     *   2. Metadata: check if the entity has a MapManager metadata key.
     *   3. Type check: if entity is ItemFrame with a FilledMap item — fallback only.
     */
    public boolean isMapFrameEntity(Entity entity) {
        // Only item frames can match. A null entity also gives false here.
        if (entity == null || !(entity instanceof ItemFrame)) return false;
        ItemFrame frame = (ItemFrame) entity;

        // 1. Try MapManager instance reflection
        if (mapManagerClass != null && isMapFrameMethod != null) {
            try {
                Object instance = null;
                // The instance is fetched again on every call rather than cached from onEnable.
                if (getInstance != null) instance = getInstance.invoke(null);
                if (instance != null) {
                    Object result = isMapFrameMethod.invoke(instance, frame);
                    // Once the call returns, its answer is final: a null or non-Boolean result
                    // counts as false and steps 2 and 3 are skipped. An exception falls through to
                    // step 2.
                    return Boolean.TRUE.equals(result);
                }
            } catch (Throwable ignored) {}
        }

        // 2. Metadata check on known MapManager keys
        try {
            // The keys are matched as written. Any one of them being present is enough.
            if (frame.hasMetadata("MapManager") || frame.hasMetadata("mapmanager")
                    || frame.hasMetadata("managed_map")) return true;
        } catch (Throwable ignored) {}

        // 3. Fallback: any ItemFrame containing a FilledMap (could be MapManager)
        //    This is conservative — only used as last resort.
        try {
            ItemStack item = frame.getItem();
            // Any frame holding an item whose meta is MapMeta counts, whoever manages it. An empty
            // frame gives false.
            if (item != null && item.getItemMeta() instanceof MapMeta) return true;
        } catch (Throwable ignored) {}

        return false;
    }

    public boolean isProtectMapFrameEntities() { return protectMapFrameEntities; }
}
