/*
 * Gates enabling on the presence of a plugin named RewardBox and adds no further behaviour.
 * Nothing is cached or registered, so disabling is a no-op.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class RewardBoxIntegration extends AbstractIntegration {

    public static final String ID = "rewardbox";

    public RewardBoxIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "RewardBox"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("RewardBox");
        // Missing RewardBox means onEnable ends with an exception; when found, the reference goes
        // out of scope unused.
        if (target == null) throw new Exception("RewardBox not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
