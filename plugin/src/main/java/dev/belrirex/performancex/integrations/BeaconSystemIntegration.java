/*
 * Registers the beaconsystem integration, which enables only if a plugin named BeaconSystem is
 * loaded. There is no state and no disable work.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class BeaconSystemIntegration extends AbstractIntegration {

    public static final String ID = "beaconsystem";

    public BeaconSystemIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "BeaconSystem"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The Plugin reference is not kept; the check is for presence only, and a null result
        // throws.
        if (plugin.getServer().getPluginManager().getPlugin("BeaconSystem") == null)
            throw new Exception("BeaconSystem not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
