/*
 * Makes the CommandSpyExt plugin an integration that enables only when a plugin with that exact
 * name is loaded. Otherwise it throws. It keeps no settings or state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class CommandSpyExtIntegration extends AbstractIntegration {
    public static final String ID = "commandspy_ext";

    public CommandSpyExtIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CommandSpyExt";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The name here must match pluginName(). The id "commandspy_ext" is a different string and
        // would not match.
        if (plugin.getServer().getPluginManager().getPlugin("CommandSpyExt") == null)
            throw new Exception("CommandSpyExt not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
