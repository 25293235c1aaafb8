/*
 * Requires a plugin registered as FactionsBlu before the integration counts as enabled: onEnable
 * looks it up through the server's plugin manager and throws an Exception on null. No state is
 * kept, so onDisable has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class FactionsBluIntegration extends AbstractIntegration {
    public static final String ID = "factionsblu";
    public FactionsBluIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "FactionsBlu"; }
    @Override public String id() { return ID; }
    @Override protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("FactionsBlu");
        if (target == null) throw new Exception("FactionsBlu not found");
    }
    @Override protected void onDisable() throws Exception {}
}
