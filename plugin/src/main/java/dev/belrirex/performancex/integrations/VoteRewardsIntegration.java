/*
 * Presence-only integration for VoteRewards. It stores nothing and reads no configuration.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class VoteRewardsIntegration extends AbstractIntegration {

    public static final String ID = "voterewards";

    public VoteRewardsIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "VoteRewards"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup means no plugin of exactly this name is loaded. Throwing makes enabling
        // fail, and the empty onDisable has nothing to undo.
        final Plugin p = plugin.getServer().getPluginManager().getPlugin("VoteRewards");
        if (p == null) throw new Exception("VoteRewards not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
