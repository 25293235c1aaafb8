/*
 * Enabling depends solely on finding a loaded plugin named RideableEntities. The integration
 * stores nothing and registers nothing, so there is no teardown in onDisable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class RideableEntitiesIntegration extends AbstractIntegration {

    public static final String ID = "rideableentities";

    public RideableEntitiesIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "RideableEntities"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup raises an exception out of onEnable; a non-null result is neither stored
        // nor used.
        if (plugin.getServer().getPluginManager().getPlugin("RideableEntities") == null)
            throw new Exception("RideableEntities not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
