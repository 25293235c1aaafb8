/*
 * Integration that throws on enable unless a plugin registered as "Shopkeepers" is loaded; its id
 * is the singular "shopkeeper", and it stores nothing, reads no config and does nothing on
 * disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ShopkeeperIntegration extends AbstractIntegration {

    public static final String ID = "shopkeeper";
    public ShopkeeperIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "Shopkeepers"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the plural "Shopkeepers" exactly as written, which differs from the id
        // string; keep both unchanged unless every user of either is updated.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("Shopkeepers");
        if (p == null) throw new Exception("Shopkeepers not found");
    }

    @Override protected void onDisable() throws Exception { }
}
