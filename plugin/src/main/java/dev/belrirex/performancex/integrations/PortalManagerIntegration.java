/*
 * Checks at enable time that a plugin registered as PortalManager is loaded. The integration holds
 * no state, so disabling it has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class PortalManagerIntegration extends AbstractIntegration {

    public static final String ID = "portalmanager";

    public PortalManagerIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PortalManager"; }

    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the exact registered name. The returned Plugin object serves only the
        // null check, and absence surfaces as the thrown exception.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("PortalManager");
        if (p == null) throw new Exception("PortalManager not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
