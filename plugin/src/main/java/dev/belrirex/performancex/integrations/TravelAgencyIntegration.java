/*
 * Requires TravelAgency: onEnable asks the plugin manager for pluginName() and throws an exception
 * naming the plugin when none is loaded; nothing is held, so onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Integration with the TravelAgency plugin.
 */
public final class TravelAgencyIntegration extends AbstractIntegration {

    public static final String ID = "travelagency";

    public TravelAgencyIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TravelAgency";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Only the null check matters here; the plugin object is not used further.
        if (plugin.getServer().getPluginManager().getPlugin(pluginName()) == null) {
            throw new Exception(pluginName() + " not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
