/*
 * Checks that TownyFlight is installed: during onEnable the server's plugin manager is queried
 * with pluginName(), and a null reply makes enabling fail with an exception; no reference
 * survives, so onDisable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with the TownyFlight plugin.
 */
public final class TownyFlightIntegration extends AbstractIntegration {

    public static final String ID = "townyflight";

    public TownyFlightIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TownyFlight";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin(pluginName());
        // A missing plugin stops enabling here with the message "TownyFlight not found".
        if (p == null) {
            throw new Exception(pluginName() + " not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
