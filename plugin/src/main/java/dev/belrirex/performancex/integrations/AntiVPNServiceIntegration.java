/*
 * Checks only that a plugin named AntiVPNService is loaded. Enabling throws when the plugin is
 * missing, and the integration keeps no state or API handle, so disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AntiVPNServiceIntegration extends AbstractIntegration {

    public static final String ID = "antivpnservice";

    public AntiVPNServiceIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "AntiVPNService"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("AntiVPNService");
        // A null lookup is the only failure reported.
        if (p == null) throw new Exception("AntiVPNService not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
