/*
 * Enables only when a plugin named MilestoneRewards is present in the server's plugin manager,
 * keeping no data from the lookup.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * MilestoneRewards integration.
 *
 * <p>Detects MilestoneRewards on the server. Plugin presence tracked only.</p>
 */
public final class MilestoneRewardsIntegration extends AbstractIntegration {

    public static final String ID = "milestonerewards";

    public MilestoneRewardsIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MilestoneRewards"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A missing plugin raises an exception, so the integration does not come up.
        if (plugin.getServer().getPluginManager().getPlugin("MilestoneRewards") == null) {
            throw new Exception("MilestoneRewards not found");
        }
    }

    /**
     * Nothing to release because enabling stored nothing.
     */
    @Override
    protected void onDisable() throws Exception {
    }
}
