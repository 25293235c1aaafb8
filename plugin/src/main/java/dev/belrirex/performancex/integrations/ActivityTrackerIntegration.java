/*
 * Checks for a plugin registered under the name ActivityTracker when enabling. onEnable throws an
 * Exception with a not-found message if the server's plugin manager has no such plugin. It stores
 * nothing, so onDisable stays empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ActivityTrackerIntegration extends AbstractIntegration {

    public static final String ID = "activitytracker";

    public ActivityTrackerIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ActivityTracker"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("ActivityTracker");
        if (target == null) throw new Exception("ActivityTracker not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
