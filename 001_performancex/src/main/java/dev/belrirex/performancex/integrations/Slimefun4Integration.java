package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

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

    private volatile boolean protectFromItemClear = true;
    /** SlimefunItem.getByItem(ItemStack), resolved on enable; null while disabled. */
    private volatile Method getByItem;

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
        // getByItem is static and returns null for a stack that is no Slimefun item.
        this.getByItem = Class.forName("io.github.thebusybiscuit.slimefun4.api.items.SlimefunItem")
                .getMethod("getByItem", ItemStack.class);
    }

    @Override
    protected void onDisable() throws Exception {
        getByItem = null;
    }

    public boolean protectFromItemClear() { return protectFromItemClear; }

    /** Checks whether a dropped item is a Slimefun item. */
    public boolean isSlimefunItem(Item item) {
        final Method lookup = getByItem;
        if (item == null || item.getItemStack() == null || lookup == null) return false;
        try {
            return lookup.invoke(null, item.getItemStack()) != null;
        } catch (Throwable t) {
            return false;
        }
    }
}
