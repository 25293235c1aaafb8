/*
 * Confirms on enable that a plugin registered as "ServerRestart" is loaded, throwing an Exception
 * when it is not; with no fields to release, disable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * ServerRestart support.
 */
public final class ServerRestartIntegration extends AbstractIntegration {

    /**
     * onEnable looks the plugin up by the literal from pluginName(), not by this id, so those two
     * strings move together.
     */
    public static final String ID = "serverrestart";

    public ServerRestartIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "ServerRestart"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin sr = plugin.getServer().getPluginManager().getPlugin("ServerRestart");
        if (sr == null) throw new Exception("ServerRestart not found");
    }

    @Override protected void onDisable() throws Exception {}
}
