/*
 * Makes the ConsoleCommands plugin an integration that enables only when a plugin of that exact
 * name is loaded, and throws otherwise. No config or state is involved.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class ConsoleCommandsIntegration extends AbstractIntegration {
    public static final String ID = "consolecommands";

    public ConsoleCommandsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ConsoleCommands";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The case-sensitive literal must stay equal to pluginName().
        if (plugin.getServer().getPluginManager().getPlugin("ConsoleCommands") == null)
            throw new Exception("ConsoleCommands not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
