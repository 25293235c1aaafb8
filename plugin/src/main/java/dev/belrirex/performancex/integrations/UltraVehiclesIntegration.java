/*
 * Confirms during enable that a plugin registered as UltraVehicles is loaded, and keeps no state
 * or calls into it afterwards.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class UltraVehiclesIntegration extends AbstractIntegration {

    public static final String ID = "ultravehicles";

    public UltraVehiclesIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "UltraVehicles"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the exact registered name; a null result means no such plugin, and the
        // thrown exception ends onEnable.
        if (plugin.getServer().getPluginManager().getPlugin("UltraVehicles") == null) {
            throw new Exception("UltraVehicles not found");
        }
    }

    @Override protected void onDisable() throws Exception {}
}
