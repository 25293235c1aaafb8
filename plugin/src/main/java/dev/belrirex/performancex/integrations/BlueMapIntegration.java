/*
 * Confirms during enable that a plugin registered as "BlueMap" is loaded, throwing an Exception to
 * fail enable when it is absent. No state is kept, and the TPS hook ignores its argument.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration: BlueMap
 *
 * Only verifies that the BlueMap plugin is installed.
 */
public final class BlueMapIntegration extends AbstractIntegration {

    /**
     * Lower-case key returned by id(), kept apart from the exact-case name passed to the plugin
     * lookup.
     */
    public static final String ID = "bluemap";

    public BlueMapIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "BlueMap"; }
    @Override public String id()        { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null result means no plugin is registered under "BlueMap", which is the only reason
        // enable fails.
        Plugin bm = plugin.getServer().getPluginManager().getPlugin("BlueMap");
        if (bm == null) throw new Exception("BlueMap not found");
    }

    @Override
    protected void onDisable() throws Exception {
        // No managed mutable state.
    }

    // No-op TPS hook.
    public void onTpsUpdate(double tps) { }
}
