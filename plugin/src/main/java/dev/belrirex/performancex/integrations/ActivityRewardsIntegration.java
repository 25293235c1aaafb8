/*
 * Requires that a plugin named ActivityRewards is loaded on the server. onEnable queries the
 * plugin manager directly and throws an Exception when the result is null. Nothing is retained, so
 * onDisable has no work to do.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class ActivityRewardsIntegration extends AbstractIntegration {

    public static final String ID = "activityrewards";

    public ActivityRewardsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ActivityRewards"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("ActivityRewards") == null) {
            throw new Exception("ActivityRewards not found");
        }
    }

    @Override
    protected void onDisable() throws Exception { }
}
