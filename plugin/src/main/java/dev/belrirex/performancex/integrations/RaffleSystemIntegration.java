/*
 * Requires a plugin registered as RaffleSystem before enabling, and throws when the plugin manager
 * has none by that name. Nothing is held, so disabling is a no-op.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class RaffleSystemIntegration extends AbstractIntegration {

    public static final String ID = "rafflesystem";

    public RaffleSystemIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "RaffleSystem"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("RaffleSystem") == null) {
            throw new Exception("RaffleSystem not found");
        }
    }

    @Override protected void onDisable() throws Exception {}
}
