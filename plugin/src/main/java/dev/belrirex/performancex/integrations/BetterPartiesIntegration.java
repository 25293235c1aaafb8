/*
 * Registers the betterparties integration, which enables only when a plugin named BetterParties is
 * loaded. There is no state and no disable work.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class BetterPartiesIntegration extends AbstractIntegration {

    public static final String ID = "betterparties";

    public BetterPartiesIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "BetterParties"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Presence is all that is checked; the Plugin is not stored, and null throws.
        if (plugin.getServer().getPluginManager().getPlugin("BetterParties") == null)
            throw new Exception("BetterParties not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
