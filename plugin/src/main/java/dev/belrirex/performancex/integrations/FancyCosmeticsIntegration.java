/*
 * Enables the FancyCosmetics integration only if the plugin manager finds a plugin registered as
 * FancyCosmetics, and throws an Exception otherwise. It keeps no state, so onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class FancyCosmeticsIntegration extends AbstractIntegration {
    public static final String ID = "fancycosmetics";
    public FancyCosmeticsIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "FancyCosmetics"; }
    @Override public String id() { return ID; }
    @Override protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("FancyCosmetics") == null) throw new Exception("FancyCosmetics not found");
    }
    @Override protected void onDisable() throws Exception {}
}
