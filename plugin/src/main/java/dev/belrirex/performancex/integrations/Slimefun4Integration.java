package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/**
 * Integration with Slimefun 4: keeps Slimefun items out of item clear.
 *
 * <p>Configuration (integrations/configs/slimefun.yml):</p>
 * <pre>
 * enabled: true
 * protect_from_item_clear: true
 * </pre>
 */
public final class Slimefun4Integration extends AbstractIntegration {
    public static final String ID = "slimefun";

    private boolean protectFromItemClear = true;

    public Slimefun4Integration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "Slimefun"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so it is set even if onEnable throws.
        this.protectFromItemClear = getConfig().getBoolean("protect_from_item_clear", true);
        final Plugin target = plugin.getServer().getPluginManager().getPlugin("Slimefun");
        if (target == null) {
            throw new Exception("Slimefun not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean protectFromItemClear() { return protectFromItemClear; }

    /**
     * Checks if a dropped item is a Slimefun item (SlimefunItem.getByItem finds one for its stack).
     */
    public boolean isSlimefunItem(Item item) {
        // A null item or stack is never a Slimefun item.
        if (item == null || item.getItemStack() == null) return false;
        try {
            Class<?> sfItem = Class.forName("io.github.thebusybiscuit.slimefun4.api.items.SlimefunItem");
            // getByItem is static, hence the null target; it returns null for other stacks.
            return sfItem.getMethod("getByItem", ItemStack.class).invoke(null, item.getItemStack()) != null;
        } catch (Throwable t) {
            return false;
        }
    }
}
