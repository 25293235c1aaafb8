/*
 * Enables only when a plugin named RocketBoostExt is loaded, under the ID rocketboost_ext. It
 * performs a single presence check and keeps no state to clear later.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class RocketBoostExtIntegration extends AbstractIntegration {

    public static final String ID = "rocketboost_ext";

    public RocketBoostExtIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "RocketBoostExt"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Tests the lookup inline against null; a missing plugin throws and a present one is not
        // retained.
        if (plugin.getServer().getPluginManager().getPlugin("RocketBoostExt") == null)
            throw new Exception("RocketBoostExt not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
