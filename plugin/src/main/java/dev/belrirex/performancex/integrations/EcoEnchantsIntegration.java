/*
 * Integration for EcoEnchants that reads one protection flag, defaulting to true, and requires the
 * EcoEnchants plugin to be loaded. isProtectEnchantedEntityTags and protectFromItemClear both
 * return that same flag. hasCustomEnchants looks at a dropped item entity's stack and reports
 * whether the persistent data in its meta holds any key in the ecoenchants namespace.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;

public final class EcoEnchantsIntegration extends AbstractIntegration {

    public static final String ID = "ecoenchants";

    private volatile boolean protectEnchantedEntityTags;

    public EcoEnchantsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "EcoEnchants"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        protectEnchantedEntityTags = getConfig().getBoolean("protect_enchanted_entity_tags", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (target == null) throw new Exception("EcoEnchants plugin not found");
    }

    @Override protected void onDisable() throws Exception {}

    public boolean isProtectEnchantedEntityTags() { return protectEnchantedEntityTags; }

    /**
     * If true, EcoEnchants enchanted entity tags should be treated as unclearable.
     */
    public boolean protectFromItemClear() { return protectEnchantedEntityTags; }

    /**
     * Check if an item entity has EcoEnchants custom enchantment data on its itemstack.
     * Uses PersistentDataContainer namespace check ("ecoenchants").
     */
    public boolean hasCustomEnchants(Item item) {
        if (item == null) return false;
        ItemStack stack = item.getItemStack();
        // Null stacks and air stacks are rejected before getItemMeta is called, so the meta lookup
        // only runs on real items.
        if (stack == null || stack.getType() == Material.AIR) return false;
        try {
            ItemMeta meta = stack.getItemMeta();
            if (meta == null) return false;
            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            // Any key in the namespace counts, whatever its name or value type. For example,
            // ecoenchants:foo returns true, while minecraft:foo is skipped.
            for (NamespacedKey key : pdc.getKeys()) {
                if ("ecoenchants".equals(key.getNamespace())) return true;
            }
        } catch (Throwable ignored) {
            // Fail safe on any API error.
            return false;
        }
        // Reached when the meta has no keys at all or none in the ecoenchants namespace.
        return false;
    }
}
