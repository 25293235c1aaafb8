/*
 * Integration whose enable step only verifies that a plugin named "ShopMenus" is loaded and throws
 * otherwise; it holds no state between enable and disable and reads no config.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ShopMenusIntegration extends AbstractIntegration {

    public static final String ID = "shopmenus";
    public ShopMenusIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "ShopMenus"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The match is exact and case-sensitive: a plugin registered under any other spelling
        // makes this return null and onEnable throw.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("ShopMenus");
        if (p == null) throw new Exception("ShopMenus not found");
    }

    @Override protected void onDisable() throws Exception { }
}
