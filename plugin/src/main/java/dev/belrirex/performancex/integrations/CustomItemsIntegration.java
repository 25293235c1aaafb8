/*
 * Reads one item-entity protection flag from this integration's config and confirms that a plugin
 * named CustomItems is loaded. Enabling throws if that plugin is absent, and the getter returns
 * the cached flag.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CustomItemsIntegration extends AbstractIntegration {

    public static final String ID = "customitems";

    /**
     * Volatile so the value written during enable is visible to threads calling the getter. It is
     * false before enable, and the config read defaults to true.
     */
    private volatile boolean protectCustomItemEntities;

    public CustomItemsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "CustomItems"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read ahead of the presence check, so the flag holds its config value even when enabling
        // then throws.
        protectCustomItemEntities = getConfig().getBoolean("protect_custom_item_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("CustomItems");
        if (target == null) throw new Exception("CustomItems plugin not found");
    }

    @Override
    protected void onDisable() throws Exception { }

    public boolean protectCustomItemEntities() { return protectCustomItemEntities; }
}
