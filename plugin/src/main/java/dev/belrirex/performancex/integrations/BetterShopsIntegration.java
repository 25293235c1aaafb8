/*
 * Checks only that a plugin named BetterShops is loaded: onEnable throws when the plugin manager
 * returns null for that name. The class holds no state of its own, so onDisable has nothing to
 * release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class BetterShopsIntegration extends AbstractIntegration {
    public static final String ID = "bettershops";

    public BetterShopsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "BetterShops";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("BetterShops") == null) {
            throw new Exception("BetterShops not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
