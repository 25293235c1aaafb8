/*
 * Presence check only: onEnable throws when the server's plugin manager has no plugin named
 * EconomyShops, and onDisable does nothing. No state is kept, and the only query methods are the
 * name and id.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class EconomyShopsIntegration extends AbstractIntegration {

    public static final String ID = "economyshops";

    public EconomyShopsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "EconomyShops"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("EconomyShops");
        if (p == null) throw new Exception("EconomyShops not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
