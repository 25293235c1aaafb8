/*
 * Registers the HandGlider integration. Its enable step only confirms that a plugin named
 * HandGlider is loaded, and it has no config, state or cleanup.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Integration for HandGlider. Only checks that the HandGlider plugin is present.
 */
public final class HandGliderIntegration extends AbstractIntegration {

    public static final String ID = "handglider";

    public HandGliderIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "HandGlider"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null from the plugin manager means no plugin of that exact name is loaded, so the
        // exception propagates out of onEnable.
        if (plugin.getServer().getPluginManager().getPlugin("HandGlider") == null) {
            throw new Exception("HandGlider not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        /* nothing */
    }
}
