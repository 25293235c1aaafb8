/*
 * Enables only when the server has a plugin named PlayerHistory loaded, and throws otherwise. No
 * state is kept between enable and disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Integration detecting the {@code PlayerHistory} plugin.
 */
public final class PlayerHistoryIntegration extends AbstractIntegration {
    public static final String ID = "playerhistory";

    public PlayerHistoryIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlayerHistory"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // An inline null test is enough, as the plugin object itself is never used.
        if (plugin.getServer().getPluginManager().getPlugin("PlayerHistory") == null)
            throw new Exception("PlayerHistory not found");
    }

    @Override protected void onDisable() throws Exception {}
}
