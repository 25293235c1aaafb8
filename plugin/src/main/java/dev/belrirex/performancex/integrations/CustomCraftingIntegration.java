package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;

/**
 * CustomCrafting integration.
 *
 * {@link #isCustomCraftingEntity(org.bukkit.entity.Entity)} detects
 * CustomCrafting entities via persistent-data keys in the "customcrafting"
 * or "wolfyscript" namespace.
 */
public final class CustomCraftingIntegration extends AbstractIntegration {

    public static final String ID = "customcrafting";

    /**
     * These plain fields are written only in onEnable and keep their last values after disable.
     */
    private boolean protectFurnitureEntities;
    private boolean protectCustomBlocks;
    private List<String> whitelistItemNamespaces;
    private long customDespawnSeconds;

    public CustomCraftingIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CustomCrafting";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        protectFurnitureEntities = getConfig().getBoolean("protect_furniture_entities", true);
        protectCustomBlocks = getConfig().getBoolean("protect_custom_blocks", true);
        // Bukkit returns an empty list when the key is absent, so this is not expected to be null
        // after enable.
        whitelistItemNamespaces = getConfig().getStringList("whitelist_item_namespaces");
        // Defaults to 0 when the key is absent.
        customDespawnSeconds = getConfig().getLong("custom_despawn_seconds", 0L);

        // Verify the CustomCrafting main class exists on the classpath
        Class.forName("me.wolfyscript.customcrafting.CustomCrafting");
        debug("CustomCrafting detected");
    }

    @Override
    protected void onDisable() throws Exception {}

    /**
     * Returns {@code true} if the entity is a CustomCrafting entity that
     * should be excluded from cleanup removal.
     *
     * Matches entities with persistent-data keys under the
     * "customcrafting" or "wolfyscript" namespace.
     *
     * @param entity the entity to inspect
     * @return {@code true} if this entity must not be removed
     */
    public boolean isCustomCraftingEntity(Entity entity) {
        // Turning off protect_furniture_entities disables all detection here, not only detection
        // of furniture.
        if (!protectFurnitureEntities || entity == null) return false;
        try {
            // Any key in either namespace counts, whatever its name or value type. An exception
            // while reading the container counts as no match.
            for (NamespacedKey key : entity.getPersistentDataContainer().getKeys()) {
                String ns = key.getNamespace();
                if ("customcrafting".equals(ns) || "wolfyscript".equals(ns)) {
                    return true;
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Returns {@code true} if CustomCrafting furniture entities should be
     * protected from cleanup.
     */
    public boolean protectFurnitureEntities() {
        return protectFurnitureEntities;
    }

    /**
     * Returns {@code true} if CustomCrafting custom blocks should be protected.
     */
    public boolean protectCustomBlocks() {
        return protectCustomBlocks;
    }

    /**
     * Returns the configured list of whitelisted item namespaces.
     */
    public List<String> whitelistItemNamespaces() {
        return whitelistItemNamespaces;
    }

    /**
     * Returns the configured custom despawn time in seconds.
     */
    public long customDespawnSeconds() {
        return customDespawnSeconds;
    }
}
