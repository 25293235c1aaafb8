/*
 * Tests for TrailSystem at enable time: the plugin manager is asked for pluginName(), and a null
 * reply makes onEnable throw; no handle is kept, so onDisable stays empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Integration with the TrailSystem plugin.
 */
public final class TrailSystemIntegration extends AbstractIntegration {

    public static final String ID = "trailsystem";

    public TrailSystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TrailSystem";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin(pluginName()) == null) {
            // Enabling stops here with "TrailSystem not found" when the lookup fails.
            throw new Exception(pluginName() + " not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
