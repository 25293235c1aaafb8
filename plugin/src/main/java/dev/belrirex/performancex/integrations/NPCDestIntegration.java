/*
 * Lets the integration enable only when the server's plugin manager has a plugin registered as
 * "NPCDest". A throw from onEnable reports failure, and disabling has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class NPCDestIntegration extends AbstractIntegration {

    public static final String ID = "npcdest";

    public NPCDestIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "NPCDest"; }
    @Override public String id() { return ID; }

    @Override protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("NPCDest");
        if (p == null) throw new Exception("NPCDest not found");
    }

    @Override protected void onDisable() throws Exception {}
}
