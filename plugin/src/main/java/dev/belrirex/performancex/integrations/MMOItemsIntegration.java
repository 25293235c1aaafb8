/*
 * Enables when MMOItems is loaded and exposes the protect_from_item_clear setting. isMMOItem
 * checks dropped item entities for the MMOItems type tag by reflection, so other code can decide
 * whether to spare them.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Integration with MMOItems.
 *
 * <p>Configuration (config.yml → mmoitems):</p>
 * <pre>
 * mmoitems:
 *   enabled: true
 *   protect_from_item_clear: true
 * </pre>
 */
public final class MMOItemsIntegration extends AbstractIntegration {
    public static final String ID = "mmoitems";

    /**
     * Starts true, so protectFromItemClear() reports true even before onEnable reads the config.
     */
    private boolean protectFromItemClear = true;

    public MMOItemsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "MMOItems"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the value is updated even if the plugin is missing.
        this.protectFromItemClear = getConfig().getBoolean("protect_from_item_clear", true);
        final Plugin target = plugin.getServer().getPluginManager().getPlugin("MMOItems");
        if (target == null) {
            throw new Exception("MMOItems not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean protectFromItemClear() { return protectFromItemClear; }

    /**
     * Checks if an item is an MMOItem (its NBT carries the MMOItems type tag).
     */
    public boolean isMMOItem(Item item) {
        // Null entities and entities without a stack are never treated as MMOItems.
        if (item == null || item.getItemStack() == null) return false;
        try {
            // Check the item's NBT for the MMOItems type tag
            Class<?> nbtClass = Class.forName("net.Indyuce.mmoitems.api.item.build.ItemStackBuilder");
            Object nbt = nbtClass.getMethod("getNBTItem", ItemStack.class)
                    .invoke(null, item.getItemStack());
            if (nbt == null) return false;
            // The item counts as an MMOItem only when hasTag returns Boolean.TRUE for this key.
            Object hasType = nbt.getClass().getMethod("hasTag", String.class)
                    .invoke(nbt, "MMOITEMS_ITEM_TYPE");
            return Boolean.TRUE.equals(hasType);
        } catch (Throwable t) {
            return false;
        }
    }
}
