/*
 * Makes enabling depend on a server plugin named ProxyGuard. onEnable looks it up through the
 * plugin manager and throws if the lookup returns null, while onDisable has no work to do.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ProxyGuardIntegration extends AbstractIntegration {

    public static final String ID = "proxyguard";

    public ProxyGuardIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ProxyGuard"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("ProxyGuard");
        if (p == null) throw new Exception("ProxyGuard not found");
    }

    @Override protected void onDisable() throws Exception {}
}
