/*
 * Checks on enable that a plugin named "ServerAlerts" is loaded and throws an Exception otherwise;
 * nothing is cached, so disable has no work.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * ServerAlerts support.
 */
public final class ServerAlertsIntegration extends AbstractIntegration {

    /**
     * The getPlugin lookup in onEnable repeats the pluginName() literal rather than using this id,
     * so the two are kept matching by hand.
     */
    public static final String ID = "serveralerts";

    public ServerAlertsIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "ServerAlerts"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin sa = plugin.getServer().getPluginManager().getPlugin("ServerAlerts");
        if (sa == null) throw new Exception("ServerAlerts not found");
    }

    @Override protected void onDisable() throws Exception {}
}
