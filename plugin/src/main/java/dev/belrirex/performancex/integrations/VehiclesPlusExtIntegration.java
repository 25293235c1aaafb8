/*
 * Confirms when enabled that a plugin named VehiclesPlus is loaded. It shares that plugin name
 * with the vehiclesplus integration but registers under its own id, vehiclesplus_ext. It reads no
 * config and registers no listeners.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/** VehiclesPlus presence detection; no listener hooks. */
public final class VehiclesPlusExtIntegration extends AbstractIntegration {

    public static final String ID = "vehiclesplus_ext";

    public VehiclesPlusExtIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "VehiclesPlus";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        final Plugin vehicles = plugin.getServer().getPluginManager().getPlugin("VehiclesPlus");
        // Only presence is checked here; the plugin's enabled state is not.
        if (vehicles == null) {
            throw new Exception("VehiclesPlus not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // No-op: no listeners registered.
    }
}
