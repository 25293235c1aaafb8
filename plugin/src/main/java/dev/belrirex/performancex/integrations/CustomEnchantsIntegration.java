/*
 * Reads one protection flag from this integration's config and confirms that a plugin named
 * CustomEnchants is loaded. Enabling throws an exception if that plugin is absent, and the cached
 * flag is served by a getter.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CustomEnchantsIntegration extends AbstractIntegration {

    public static final String ID = "customenchants";

    /**
     * Volatile so a value written during enable is visible to any thread that later calls the
     * getter. It is false until enable reads the config, and the config read defaults to true.
     */
    private volatile boolean protectCustomEnchantItems;

    public CustomEnchantsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "CustomEnchants"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the flag already holds its config value even when
        // enabling then throws.
        protectCustomEnchantItems = getConfig().getBoolean("protect_custom_enchant_items", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("CustomEnchants");
        if (target == null) throw new Exception("CustomEnchants plugin not found");
    }

    @Override
    protected void onDisable() throws Exception { }

    public boolean protectCustomEnchantItems() { return protectCustomEnchantItems; }
}
