/*
 * Enabling only checks that a plugin named "ServerStats" is loaded and throws an Exception if it
 * is missing; nothing is stored, so disable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * ServerStats support.
 */
public final class ServerStatsIntegration extends AbstractIntegration {

    /**
     * Returned by id(); the presence check repeats the pluginName() literal, which must be kept in
     * step by hand.
     */
    public static final String ID = "serverstats";

    public ServerStatsIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "ServerStats"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin ss = plugin.getServer().getPluginManager().getPlugin("ServerStats");
        if (ss == null) throw new Exception("ServerStats not found");
    }

    @Override protected void onDisable() throws Exception {}
}
