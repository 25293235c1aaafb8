/*
 * Requires a plugin registered as "NationSystem" and throws from onEnable when the plugin manager
 * has none. The integration keeps no state, so disabling has nothing to do.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class NationSystemIntegration extends AbstractIntegration {

    public static final String ID = "nationsystem";

    public NationSystemIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "NationSystem"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("NationSystem") == null)
            throw new Exception("NationSystem not found");
    }

    @Override protected void onDisable() throws Exception {}
}
