/*
 * Presence-only integration for VoteStreak. It keeps no state and exposes only its name and id.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class VoteStreakIntegration extends AbstractIntegration {

    public static final String ID = "votestreak";

    public VoteStreakIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "VoteStreak"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The plugin manager gives null when no plugin named VoteStreak is loaded. The thrown
        // Exception is how enabling reports that.
        final Plugin p = plugin.getServer().getPluginManager().getPlugin("VoteStreak");
        if (p == null) throw new Exception("VoteStreak not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
