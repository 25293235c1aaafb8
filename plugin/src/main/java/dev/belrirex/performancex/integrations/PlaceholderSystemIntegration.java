/*
 * Requires a plugin named PlaceholderSystem to be loaded when enabling, and throws if it is
 * missing. It has no fields beyond its id and nothing to undo on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Integration detecting the {@code PlaceholderSystem} plugin.
 */
public final class PlaceholderSystemIntegration extends AbstractIntegration {
    public static final String ID = "placeholdersystem";

    public PlaceholderSystemIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlaceholderSystem"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The result is tested inline without a local, since only its presence matters.
        if (plugin.getServer().getPluginManager().getPlugin("PlaceholderSystem") == null)
            throw new Exception("PlaceholderSystem not found");
    }

    @Override protected void onDisable() throws Exception {}
}
