/*
 * Makes the CompassNavigator plugin an integration that only checks the plugin is loaded, throwing
 * if it is not. It caches nothing, so onDisable() has no work.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class CompassNavigatorIntegration extends AbstractIntegration {
    public static final String ID = "compassnavigator";

    public CompassNavigatorIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CompassNavigator";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Lookup is by exact, case-sensitive name. A missing plugin is reported by throwing, not
        // by returning.
        if (plugin.getServer().getPluginManager().getPlugin("CompassNavigator") == null)
            throw new Exception("CompassNavigator not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
