/*
 * Verifies during enable that the "TribeSystem" plugin is registered with the server's plugin
 * manager and throws if it is absent; the class has no fields beyond its ID, so the disable step
 * is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.PluginManager;

public final class TribeSystemIntegration extends AbstractIntegration {

    public static final String ID = "tribesystem";

    public TribeSystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "TribeSystem"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        PluginManager pm = plugin.getServer().getPluginManager();
        // This null test is the only enable-time check, and the thrown exception is the only
        // failure signal.
        if (pm.getPlugin("TribeSystem") == null) {
            throw new Exception("TribeSystem not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
