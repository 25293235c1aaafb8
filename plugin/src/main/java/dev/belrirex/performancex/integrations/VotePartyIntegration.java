/*
 * Presence-only integration for VoteParty. It has no state, no settings and no behaviour beyond
 * its name and id.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class VotePartyIntegration extends AbstractIntegration {

    public static final String ID = "voteparty";

    public VotePartyIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "VoteParty"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null result means no plugin named VoteParty is loaded. Throwing fails the enable, and
        // onDisable has nothing to clean up.
        final Plugin p = plugin.getServer().getPluginManager().getPlugin("VoteParty");
        if (p == null) throw new Exception("VoteParty not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
