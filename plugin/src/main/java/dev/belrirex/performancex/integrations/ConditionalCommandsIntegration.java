/*
 * Lets the ConditionalCommands plugin be enabled as an integration when a plugin of that exact
 * name is loaded, and throws otherwise. Nothing is read or cached.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class ConditionalCommandsIntegration extends AbstractIntegration {
    public static final String ID = "conditionalcommands";

    public ConditionalCommandsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ConditionalCommands";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The literal must match pluginName(). A null lookup aborts enabling with an exception.
        if (plugin.getServer().getPluginManager().getPlugin("ConditionalCommands") == null)
            throw new Exception("ConditionalCommands not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
