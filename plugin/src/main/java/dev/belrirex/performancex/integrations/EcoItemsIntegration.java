/*
 * Integration for EcoItems that reads whether item display entities should be protected,
 * defaulting to true, and throws an Exception if no plugin named EcoItems is loaded. After the
 * presence check it keeps a handle to EcoItems, preferring the object returned by a static
 * getInstance on the main class. The handle is cleared on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class EcoItemsIntegration extends AbstractIntegration {

    public static final String ID = "ecoitems";

    private Object ecoItemsPlugin;
    private volatile boolean protectItemDisplayEntities = true;

    public EcoItemsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "EcoItems";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        protectItemDisplayEntities = getConfig().getBoolean("protect_item_display_entities", true);
        Plugin eiPlugin = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (eiPlugin == null) {
            throw new Exception("EcoItems plugin not found");
        }

        // Store the reflected instance if available, otherwise the plugin itself.
        try {
            // Any failure here, such as a missing class or method, falls back to the plugin
            // instance found by name, so enabling does not fail at this step.
            ecoItemsPlugin = Class.forName("com.willfp.ecoitems.EcoItemsPlugin")
                    .getMethod("getInstance")
                    .invoke(null);
        } catch (Throwable ignored) {
            ecoItemsPlugin = eiPlugin;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        ecoItemsPlugin = null;
    }

    public boolean isProtectItemDisplayEntities() {
        return protectItemDisplayEntities;
    }
}
