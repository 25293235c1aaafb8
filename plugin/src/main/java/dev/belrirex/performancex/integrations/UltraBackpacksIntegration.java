/*
 * Loads two skip flags, confirms during enable that the UltraBackpacks main class can load, and
 * offers a per-entity test. The test looks for the plugin's marks in persistent data and
 * scoreboard tags.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;

public final class UltraBackpacksIntegration extends AbstractIntegration {

    public static final String ID = "ultrabackpacks";

    /**
     * Both flags are false until onEnable reads them from config, where each defaults to true.
     */
    private volatile boolean skipInEntityCulling;
    private volatile boolean skipInTileThrottler;

    public UltraBackpacksIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id() { return ID; }
    @Override public String pluginName() { return "UltraBackpacks"; }

    @Override
    protected void onEnable() throws Exception {
        skipInEntityCulling = getConfig().getBoolean("skip_in_entity_culling", true);
        skipInTileThrottler = getConfig().getBoolean("skip_in_tile_throttler", true);
        // Verify the plugin is loaded; per-entity checks use isBackpackEntity().
        Class.forName("com.songoda.ultrabackpacks.UltraBackpacks");
    }

    @Override protected void onDisable() throws Exception {}

    /**
     * Detects whether an entity is an UltraBackpacks-managed entity (PDC key namespace or
     * scoreboard tag).
     */
    public boolean isBackpackEntity(Entity entity) {
        if (entity == null) return false;
        try {
            // Persistent data is checked first and returns on the first key in the namespace. An
            // error here is swallowed so the tag check still runs.
            PersistentDataContainer pdc = entity.getPersistentDataContainer();
            for (NamespacedKey key : pdc.getKeys()) {
                // The namespace must match exactly, while a tag below only has to contain the name
                // as a case-sensitive substring.
                if ("ultrabackpacks".equals(key.getNamespace())) return true;
            }
        } catch (Throwable ignored) {}
        try {
            Set<String> tags = entity.getScoreboardTags();
            for (String tag : tags) if (tag.contains("UltraBackpacks")) return true;
        } catch (Throwable ignored) {}
        // Reached when neither source shows a mark, including when both checks throw.
        return false;
    }

    public boolean isSkipInEntityCulling() { return skipInEntityCulling; }
    public boolean isSkipInTileThrottler() { return skipInTileThrottler; }
}
