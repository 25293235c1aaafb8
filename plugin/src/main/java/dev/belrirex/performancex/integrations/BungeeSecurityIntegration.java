/*
 * Confirms during enable that a plugin registered as "BungeeSecurity" is loaded, throwing an
 * Exception when it is missing. No state is held, so disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration: BungeeSecurity
 *
 * Only verifies that the BungeeSecurity plugin is installed.
 */
public final class BungeeSecurityIntegration extends AbstractIntegration {

    /**
     * Lower-case key returned by id(); the lookup uses the exact-case name "BungeeSecurity".
     */
    public static final String ID = "bungeesecurity";

    public BungeeSecurityIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "BungeeSecurity"; }
    @Override public String id()        { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null result from getPlugin is the only failure case for enable here.
        Plugin bs = plugin.getServer().getPluginManager().getPlugin("BungeeSecurity");
        if (bs == null) throw new Exception("BungeeSecurity not found");
    }

    @Override protected void onDisable() throws Exception { }
}
