/*
 * Verifies that a plugin registered as ActionBarAPI exists on the server. onEnable throws an
 * Exception with a not-found message when the plugin manager lookup yields null. The found plugin
 * is not kept, so onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ActionBarAPIIntegration extends AbstractIntegration {

    public static final String ID = "actionbarapi";

    public ActionBarAPIIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ActionBarAPI"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("ActionBarAPI");
        if (target == null) throw new Exception("ActionBarAPI not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
