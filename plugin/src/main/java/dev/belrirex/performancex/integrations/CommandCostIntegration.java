/*
 * Makes the CommandCost plugin an integration that enables only when a plugin with that exact name
 * is loaded. Otherwise onEnable() throws. It reads no config and holds no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class CommandCostIntegration extends AbstractIntegration {
    public static final String ID = "commandcost";

    public CommandCostIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CommandCost";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup is case-sensitive and repeats the name as a separate literal, so it must stay
        // in step with pluginName().
        if (plugin.getServer().getPluginManager().getPlugin("CommandCost") == null)
            throw new Exception("CommandCost not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
