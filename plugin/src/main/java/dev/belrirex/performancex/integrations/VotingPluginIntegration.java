/*
 * Presence-only integration for VotingPlugin. It keeps no state and reads no configuration values.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class VotingPluginIntegration extends AbstractIntegration {

    public static final String ID = "votingplugin";

    public VotingPluginIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "VotingPlugin"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup returns null when no plugin named VotingPlugin is loaded. The Exception
        // thrown here is this integration's only way to fail enabling.
        final Plugin p = plugin.getServer().getPluginManager().getPlugin("VotingPlugin");
        if (p == null) throw new Exception("VotingPlugin not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
