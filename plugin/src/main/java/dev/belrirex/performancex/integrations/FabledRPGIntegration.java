/*
 * Enables the FabledRPG integration only when a plugin registered as FabledRPG is loaded: onEnable
 * fetches it from the plugin manager and throws an Exception on null. The reference is held only
 * in a local variable, so onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class FabledRPGIntegration extends AbstractIntegration {
    public static final String ID = "fabledrpg";
    public FabledRPGIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "FabledRPG"; }
    @Override public String id() { return ID; }
    @Override protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("FabledRPG");
        if (target == null) throw new Exception("FabledRPG not found");
    }
    @Override protected void onDisable() throws Exception {}
}
