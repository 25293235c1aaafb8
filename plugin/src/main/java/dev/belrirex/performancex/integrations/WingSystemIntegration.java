/*
 * Presence-only integration: onEnable asks the server's plugin manager for a plugin named
 * WingSystem and throws if none is registered. It keeps no config values or state, so onDisable
 * has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class WingSystemIntegration extends AbstractIntegration {
    public static final String ID = "wingsystem";

    public WingSystemIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "WingSystem"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The literal name here matches pluginName(), so keep the two strings in step.
        if (plugin.getServer().getPluginManager().getPlugin("WingSystem") == null) {
            throw new Exception("WingSystem not found");
        }
    }

    @Override protected void onDisable() throws Exception { }
}
