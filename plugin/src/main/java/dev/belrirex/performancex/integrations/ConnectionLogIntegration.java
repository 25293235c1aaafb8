/*
 * Makes the ConnectionLog plugin an integration whose only enable step confirms the plugin is
 * loaded, throwing if it is absent. No state is held between enable and disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class ConnectionLogIntegration extends AbstractIntegration {
    public static final String ID = "connectionlog";

    public ConnectionLogIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ConnectionLog";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup is by exact name, kept as a separate literal from pluginName().
        if (plugin.getServer().getPluginManager().getPlugin("ConnectionLog") == null)
            throw new Exception("ConnectionLog not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
