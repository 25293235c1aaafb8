/*
 * Checks when enabled that a plugin registered as "MazeRunner" is loaded, and keeps no state while
 * enabled.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class MazeRunnerIntegration extends AbstractIntegration {

    public static final String ID = "mazerunner";

    public MazeRunnerIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MazeRunner"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The result is only tested, not kept; a null means no loaded plugin has this exact name,
        // so onEnable throws.
        if (plugin.getServer().getPluginManager().getPlugin("MazeRunner") == null) {
            throw new Exception("MazeRunner not found");
        }
    }

    @Override protected void onDisable() throws Exception {
    }
}
