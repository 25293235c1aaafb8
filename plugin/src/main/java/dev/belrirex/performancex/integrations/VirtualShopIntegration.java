/*
 * Presence-only integration for VirtualShop. It keeps no state and offers nothing beyond its name
 * and id.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class VirtualShopIntegration extends AbstractIntegration {

    public static final String ID = "virtualshop";

    public VirtualShopIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "VirtualShop"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup means no plugin of exactly that name is loaded. Throwing is how enabling
        // fails, and onDisable has nothing to release.
        final Plugin p = plugin.getServer().getPluginManager().getPlugin("VirtualShop");
        if (p == null) throw new Exception("VirtualShop not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
