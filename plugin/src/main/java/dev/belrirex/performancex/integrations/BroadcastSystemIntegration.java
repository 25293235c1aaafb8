/*
 * Confirms during enable that a plugin registered as "BroadcastSystem" is loaded, failing enable
 * with an Exception otherwise. No state is kept, so onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration: BroadcastSystem
 *
 * Only verifies that the BroadcastSystem plugin is installed.
 */
public final class BroadcastSystemIntegration extends AbstractIntegration {

    /**
     * Lower-case key returned by id(); the lookup uses the exact-case name "BroadcastSystem".
     */
    public static final String ID = "broadcastsystem";

    public BroadcastSystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "BroadcastSystem"; }
    @Override public String id()        { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // getPlugin returns null when nothing is registered under this name, and enable then
        // throws.
        Plugin bs = plugin.getServer().getPluginManager().getPlugin("BroadcastSystem");
        if (bs == null) throw new Exception("BroadcastSystem not found");
    }

    @Override protected void onDisable() throws Exception { }
}
