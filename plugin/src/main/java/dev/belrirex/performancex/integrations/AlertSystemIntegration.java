/*
 * Fetches the plugin named AlertSystem from the plugin manager and fails onEnable with an
 * exception when it is not loaded. The reference is kept only in a local variable, so there is no
 * state for onDisable to clear.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

@SuppressWarnings("unused")
public final class AlertSystemIntegration extends AbstractIntegration {

    public static final String ID = "alertsystem";

    public AlertSystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "AlertSystem";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin alertSystemPlugin = plugin.getServer().getPluginManager().getPlugin("AlertSystem");
        if (alertSystemPlugin == null) {
            throw new Exception("AlertSystem not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
