/*
 * Adds Glider with no stored state. Enabling only succeeds if a plugin named Glider is loaded, and
 * disabling has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

// Glider — enabling only checks that the plugin is installed.
public final class GliderIntegration extends AbstractIntegration {

    public static final String ID = "glider";

    public GliderIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "Glider"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A brace-less if: the throw runs only when getPlugin returns null for that name.
        if (plugin.getServer().getPluginManager().getPlugin("Glider") == null)
            throw new Exception("Glider not found");
    }

    @Override
    protected void onDisable() throws Exception { /* nothing to release */ }
}
