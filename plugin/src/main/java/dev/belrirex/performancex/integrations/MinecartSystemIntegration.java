/*
 * Enabling fails unless a plugin named MinecartSystem is loaded, and no state is kept from the
 * lookup.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * MinecartSystem integration.
 *
 * <p>Detects MinecartSystem on the server. Plugin presence tracked only.</p>
 */
public final class MinecartSystemIntegration extends AbstractIntegration {

    /**
     * The identifier is separate from the name looked up in onEnable, so the two need not match,
     * as the underscore here shows.
     */
    public static final String ID = "minecart_system";

    public MinecartSystemIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MinecartSystem"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null result means the plugin is absent, and the exception stops enabling.
        if (plugin.getServer().getPluginManager().getPlugin("MinecartSystem") == null) {
            throw new Exception("MinecartSystem not found");
        }
    }

    /**
     * Nothing to undo.
     */
    @Override
    protected void onDisable() throws Exception {
    }
}
