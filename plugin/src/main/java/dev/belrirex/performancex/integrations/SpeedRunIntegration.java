/*
 * Enables an integration that only verifies the plugin named by pluginName() is loaded, throwing
 * otherwise; it has no settings and no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class SpeedRunIntegration extends AbstractIntegration {

    public static final String ID = "speedrun";

    public SpeedRunIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "SpeedRun";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup yields null when no loaded plugin has this name, so onEnable throws here.
        if (plugin.getServer().getPluginManager().getPlugin("SpeedRun") == null) {
            throw new Exception("SpeedRun not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
