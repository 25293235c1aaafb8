/*
 * Integration whose enable step only checks that a plugin registered as "ServerStatsPro" is
 * loaded, and throws if it is not; it reads no config, keeps no state, and disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class ServerStatsProIntegration extends AbstractIntegration {

    public static final String ID = "serverstatspro";

    public ServerStatsProIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ServerStatsPro"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The plugin manager returns null when no plugin has this exact, case-sensitive name, so
        // this is a presence test only and never calls into the other plugin.
        if (plugin.getServer().getPluginManager().getPlugin("ServerStatsPro") == null) {
            throw new Exception("ServerStatsPro not found");
        }
    }

    @Override protected void onDisable() throws Exception { }
}
