/*
 * Holds no state for GiantMaze. onEnable requires a loaded plugin by that exact name, throwing
 * otherwise, and onDisable leaves everything as it was.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

// GiantMaze — enabling only checks that the plugin is installed.
public final class GiantMazeIntegration extends AbstractIntegration {

    public static final String ID = "giantmaze";

    public GiantMazeIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "GiantMaze"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The if has no braces, so the throw is its whole body and runs only when the lookup
        // returns null.
        if (plugin.getServer().getPluginManager().getPlugin("GiantMaze") == null)
            throw new Exception("GiantMaze not found");
    }

    @Override
    protected void onDisable() throws Exception { /* nothing to release */ }
}
