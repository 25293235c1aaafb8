/*
 * Connects the CommandCooldown plugin to the integration framework. id() and pluginName() identify
 * it, and onEnable() throws unless a plugin of that exact name is loaded. Nothing is cached, so
 * onDisable() has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class CommandCooldownIntegration extends AbstractIntegration {
    public static final String ID = "commandcooldown";

    public CommandCooldownIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CommandCooldown";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses its own name literal, not pluginName(). A null result is the only way
        // enabling fails here.
        if (plugin.getServer().getPluginManager().getPlugin("CommandCooldown") == null)
            throw new Exception("CommandCooldown not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
