/*
 * Registers the HaloSystem integration. Its enable step only confirms that a plugin named
 * HaloSystem is loaded, and it has no config, state or cleanup.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Integration for HaloSystem. Only checks that the HaloSystem plugin is present.
 */
public final class HaloSystemIntegration extends AbstractIntegration {

    public static final String ID = "halosystem";

    public HaloSystemIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "HaloSystem"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null from the plugin manager means no plugin of that exact name is loaded, so the
        // exception propagates out of onEnable.
        if (plugin.getServer().getPluginManager().getPlugin("HaloSystem") == null) {
            throw new Exception("HaloSystem not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        /* nothing */
    }
}
