/*
 * Has no settings of its own: enabling only checks that a plugin named DelayedCommands is loaded,
 * and disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class DelayedCommandsIntegration extends AbstractIntegration {

    public static final String ID = "delayedcommands";

    public DelayedCommandsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "DelayedCommands"; }
    @Override public String id()   { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Only whether the lookup returns null matters here, and the plugin object is never kept.
        if (plugin.getServer().getPluginManager().getPlugin("DelayedCommands") == null)
            throw new Exception("DelayedCommands not found");
    }

    @Override protected void onDisable() throws Exception {}
}
