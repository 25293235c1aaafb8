/*
 * Checks the Bukkit plugin manager for a plugin named "EventTokens" and throws from onEnable when
 * it is not registered; there are no settings or hooks, and disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * EventTokens integration; enables only when the EventTokens plugin is present.
 */
public final class EventTokensIntegration extends AbstractIntegration {

    public static final String ID = "eventtokens";

    public EventTokensIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "EventTokens"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup means the plugin is not loaded, so enabling aborts with an exception
        // instead of completing.
        if (plugin.getServer().getPluginManager().getPlugin("EventTokens") == null) {
            throw new Exception("EventTokens not found");
        }
    }

    @Override protected void onDisable() throws Exception {}
}
