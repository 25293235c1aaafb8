/*
 * Registers the bedspawn integration, which enables only when a plugin named BedSpawn is loaded.
 * It keeps no state and does nothing on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class BedSpawnIntegration extends AbstractIntegration {

    public static final String ID = "bedspawn";

    public BedSpawnIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "BedSpawn"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Only presence is checked; the returned Plugin is discarded, and a null result throws.
        if (plugin.getServer().getPluginManager().getPlugin("BedSpawn") == null)
            throw new Exception("BedSpawn not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
