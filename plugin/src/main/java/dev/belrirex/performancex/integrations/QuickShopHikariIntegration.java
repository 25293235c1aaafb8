/*
 * Requires a loaded plugin named QuickShop-Hikari before enabling, and throws if it is not found.
 * It reports the same plugin name as the quickshop integration but carries its own id.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class QuickShopHikariIntegration extends AbstractIntegration {

    public static final String ID = "quickshop-hikari";

    public QuickShopHikariIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "QuickShop-Hikari"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("QuickShop-Hikari");
        if (p == null) throw new Exception("QuickShop-Hikari not found");
    }

    @Override protected void onDisable() throws Exception {}
}
