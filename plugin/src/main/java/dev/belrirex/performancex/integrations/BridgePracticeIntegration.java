/*
 * Confirms during enable that a plugin registered as "BridgePractice" is loaded and throws an
 * Exception when it is not. The class holds no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration: BridgePractice
 *
 * Only verifies that the BridgePractice plugin is installed.
 */
public final class BridgePracticeIntegration extends AbstractIntegration {

    /**
     * Lower-case key returned by id(), separate from the exact-case name used for the plugin
     * lookup.
     */
    public static final String ID = "bridgepractice";

    public BridgePracticeIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "BridgePractice"; }
    @Override public String id()        { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null result from getPlugin is the only condition that fails enable in this class.
        Plugin bp = plugin.getServer().getPluginManager().getPlugin("BridgePractice");
        if (bp == null) throw new Exception("BridgePractice not found");
    }

    @Override protected void onDisable() throws Exception { }
}
