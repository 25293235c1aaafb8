/*
 * Throws from onEnable when no plugin named Gambling is registered, which makes it a presence-only
 * integration with no configuration or stored state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class GamblingIntegration extends AbstractIntegration {

    public static final String ID = "gambling";

    public GamblingIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Gambling";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The name passed here must match the registered plugin name exactly for the check to find
        // Gambling.
        if (plugin.getServer().getPluginManager().getPlugin("Gambling") == null) {
            throw new Exception("Gambling not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
