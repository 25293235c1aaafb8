/*
 * Registers a hook under the id "supershop" that only checks whether the server has a plugin named
 * SuperShop loaded. It keeps no state, and disabling it does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class SuperShopIntegration extends AbstractIntegration {

    public static final String ID = "supershop";

    public SuperShopIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "SuperShop"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // getPlugin returns null when no plugin by this name is registered. The thrown exception
        // then reports the failed enable to the caller of onEnable.
        Plugin p = this.plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (p == null) throw new Exception(pluginName() + " not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
