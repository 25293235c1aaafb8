/*
 * Enables the FactionWar integration only when the plugin manager finds a plugin registered as
 * FactionWar; otherwise onEnable throws an Exception. No config is read and the plugin it finds is
 * not kept, so onDisable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class FactionWarIntegration extends AbstractIntegration {
    public static final String ID = "factionwar";
    public FactionWarIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "FactionWar"; }
    @Override public String id() { return ID; }
    @Override protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("FactionWar");
        if (target == null) throw new Exception("FactionWar not found");
    }
    @Override protected void onDisable() throws Exception {}
}
