/*
 * On enable, requires a plugin named "ServerCommands" and throws an Exception if it is absent; no
 * state is held, so disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class ServerCommandsIntegration extends AbstractIntegration {

    /**
     * Used only by id(); onEnable looks up the literal that pluginName() returns, so a rename
     * means changing both.
     */
    public static final String ID = "servercommands";

    public ServerCommandsIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "ServerCommands"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("ServerCommands") == null) {
            throw new Exception("ServerCommands not found");
        }
    }

    @Override protected void onDisable() throws Exception {}
}
