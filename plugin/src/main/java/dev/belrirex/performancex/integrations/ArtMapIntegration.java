/*
 * Recognises item frames that carry ArtMap data and exposes whether such frames should be
 * protected. onEnable reads the setting and loads one of two candidate ArtMap classes; the class
 * itself is only used as an enabled-marker. isArtMapFrame then inspects the frame's persistent
 * data for any key in the "artmap" namespace.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.persistence.PersistentDataContainer;

public final class ArtMapIntegration extends AbstractIntegration {

    public static final String ID = "artmap";

    private Class<?> artMapClass;

    private static final String PDC_NAMESPACE = "artmap";

    /**
     * Starts true, so the getter reads true before onEnable; onEnable then overwrites it from
     * config.
     */
    private volatile boolean protectMapFrames = true;

    public ArtMapIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ArtMap";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        protectMapFrames = getConfig().getBoolean("protect_map_frames", true);

        for (final String className : new String[]{
            "me.moutout.artmap.ArtMap",
            "me.moutout.artmap.ArtMapPlugin"
        }) {
            // The candidates are tried in order, and the first class that loads stops the loop.
            try { artMapClass = Class.forName(className); break; } catch (final ClassNotFoundException ignored) {}
        }
        // Neither candidate loaded, so enabling ends with an exception and artMapClass stays null.
        if (artMapClass == null) throw new Exception("ArtMap class not found (tried ArtMap and ArtMapPlugin)");
    }

    @Override
    protected void onDisable() throws Exception {
        artMapClass = null;
    }

    /**
     * True only for an item frame whose persistent data holds at least one key in the "artmap"
     * namespace, whatever the key name or value type. An empty container, a non-frame entity and
     * any thrown error all give false.
     */
    public boolean isArtMapFrame(final Entity entity) {
        if (entity == null || artMapClass == null) return false;
        if (!(entity instanceof ItemFrame)) return false;

        try {
            final PersistentDataContainer pdc = entity.getPersistentDataContainer();
            final Set<NamespacedKey> keys = pdc.getKeys();
            if (keys == null || keys.isEmpty()) return false;

            for (final NamespacedKey key : keys) {
                if (PDC_NAMESPACE.equals(key.getNamespace())) {
                    return true;
                }
            }
        } catch (final Throwable ignored) {
        }

        return false;
    }

    public boolean isProtectMapFrames() {
        return protectMapFrames;
    }
}
