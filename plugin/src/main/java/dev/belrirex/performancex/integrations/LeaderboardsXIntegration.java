/*
 * Makes enabling this integration depend on a loaded server plugin named "LeaderboardsX". onEnable
 * asks the Bukkit plugin manager for it and throws when it is missing. No state is kept, so
 * onDisable has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class LeaderboardsXIntegration extends AbstractIntegration {

    public static final String ID = "leaderboardsx";

    public LeaderboardsXIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "LeaderboardsX";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup name matches what pluginName returns. A null result is the only failure
        // checked, and the plugin instance itself is not kept.
        if (plugin.getServer().getPluginManager().getPlugin("LeaderboardsX") == null) {
            throw new Exception("LeaderboardsX not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
