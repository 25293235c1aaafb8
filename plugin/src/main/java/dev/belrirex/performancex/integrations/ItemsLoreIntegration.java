package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * ItemsLore soft-depend. Exposes a helper so modules can identify entities
 * that ItemsLore marks as lore display entities.
 *
 * <p>Reflection keeps the plugin soft-depend.</p>
 */
public final class ItemsLoreIntegration extends AbstractIntegration {

    public static final String ID = "itemslore";

    private Object itemsLoreInstance;
    private volatile boolean excludeLoreDisplayEntities = true;

    public ItemsLoreIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ItemsLore"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check. Defaults to true.
        excludeLoreDisplayEntities = getConfig().getBoolean("exclude_lore_display_entities", true);

        Plugin ilPlugin = plugin.getServer().getPluginManager().getPlugin("ItemsLore");
        if (ilPlugin == null) throw new Exception("ItemsLore plugin not found");

        try {
            // Falls back to the Bukkit plugin object on any failure. The instance is only used as
            // a non-null marker that enabling succeeded.
            itemsLoreInstance = Class.forName("com.bgsoftware.itemslore.ItemsLore")
                    .getMethod("getInstance").invoke(null);
        } catch (Throwable ignored) {
            itemsLoreInstance = ilPlugin;
        }
    }

    @Override
    protected void onDisable() throws Exception { itemsLoreInstance = null; }

    /**
     * Returns true if {@code entity} is an ItemsLore lore display entity. Checks the
     * {@code itemslore:display} data key and the {@code itemslore_display} metadata tag.
     */
    public boolean isLoreDisplayEntity(Entity entity) {
        // Always false before enable and after disable.
        if (entity == null || itemsLoreInstance == null) return false;
        try {
            NamespacedKey key = new NamespacedKey("itemslore", "display");
            PersistentDataContainer pdc = entity.getPersistentDataContainer();
            // Only a value stored as STRING under this key counts as a match.
            if (pdc.has(key, PersistentDataType.STRING)) return true;
            // The metadata tag is checked as a second marker when the data key is absent.
            if (entity.hasMetadata("itemslore_display")) return true;
        } catch (Throwable ignored) {
            // fall through - if we can't read the tag, don't protect
        }
        return false;
    }

    public boolean isExcludeLoreDisplayEntities() { return excludeLoreDisplayEntities; }
}
