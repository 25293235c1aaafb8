/*
 * Checks only that a plugin named AntiVPN is loaded. Enabling throws when the plugin is missing,
 * and no state or API handle is kept, so disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AntiVPNIntegration extends AbstractIntegration {

    public static final String ID = "antivpn";

    public AntiVPNIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "AntiVPN"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("AntiVPN");
        // A null lookup is the only failure reported.
        if (p == null) throw new Exception("AntiVPN not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
