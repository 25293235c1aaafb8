/*
 * Checks at enable time that a plugin registered as PortalNetwork is loaded. The integration holds
 * no state, so disabling it has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class PortalNetworkIntegration extends AbstractIntegration {

    public static final String ID = "portalnetwork";

    public PortalNetworkIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PortalNetwork"; }

    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The name must match the registered plugin name exactly. A null result surfaces only as
        // the thrown exception.
        if (plugin.getServer().getPluginManager().getPlugin("PortalNetwork") == null) {
            throw new Exception("PortalNetwork not found");
        }
    }

    @Override
    protected void onDisable() throws Exception { }
}
