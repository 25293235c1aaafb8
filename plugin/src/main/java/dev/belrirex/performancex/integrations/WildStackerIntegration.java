/*
 * Checks that the stacking plugin is loaded and tells whether a dropped item is one of its stacked
 * items. onEnable only verifies presence, while isStackedItem resolves the API class and its
 * methods by reflection on every call.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.entity.Item;
import org.bukkit.plugin.Plugin;

public final class WildStackerIntegration extends AbstractIntegration {

    public static final String ID = "wildstacker";

    public WildStackerIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "WildStacker"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (p == null) throw new Exception(pluginName() + " not found");
    }

    @Override protected void onDisable() throws Exception {}

    public boolean isStackedItem(Item item) {
        if (item == null) return false;
        try {
            // Every lookup runs per call, so no state from onEnable is needed. A missing API, a
            // null result or any other failure returns false, and only a Boolean true counts as
            // stacked.
            Class<?> wsAPI = Class.forName("com.bgsoftware.wildstacker.api.WildStackerAPI");
            Object api = wsAPI.getMethod("getWildStacker").invoke(null);
            Object itemsManager = api.getClass().getMethod("getSystemManager").invoke(api);
            Object si = itemsManager.getClass().getMethod("isStackedItem", Item.class).invoke(itemsManager, item);
            return Boolean.TRUE.equals(si);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
