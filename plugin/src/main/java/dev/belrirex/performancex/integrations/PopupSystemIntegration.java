/*
 * Checks at enable time that a plugin registered as PopupSystem is loaded. The integration holds
 * no state, so disabling it has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class PopupSystemIntegration extends AbstractIntegration {

    public static final String ID = "popupsystem";

    public PopupSystemIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PopupSystem"; }

    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The name must match the registered plugin name exactly. A null result surfaces only as
        // the thrown exception.
        if (plugin.getServer().getPluginManager().getPlugin("PopupSystem") == null) {
            throw new Exception("PopupSystem not found");
        }
    }

    @Override
    protected void onDisable() throws Exception { }
}
