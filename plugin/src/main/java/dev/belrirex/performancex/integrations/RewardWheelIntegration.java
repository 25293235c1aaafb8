/*
 * Enables only if a plugin called RewardWheel is loaded and performs no other work. It keeps no
 * state, so the empty onDisable has nothing to clean up.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class RewardWheelIntegration extends AbstractIntegration {

    public static final String ID = "rewardwheel";

    public RewardWheelIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "RewardWheel"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup result is compared with null directly; no reference survives, and a missing
        // plugin raises an exception.
        if (plugin.getServer().getPluginManager().getPlugin("RewardWheel") == null)
            throw new Exception("RewardWheel not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
