/*
 * Registers GestureSystem with no state of its own. onEnable fails with an exception unless a
 * plugin of that exact name is loaded, and onDisable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

// GestureSystem — enabling only checks that the plugin is installed.
public final class GestureSystemIntegration extends AbstractIntegration {

    public static final String ID = "gesturesystem";

    public GestureSystemIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "GestureSystem"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Checks the lookup inline instead of keeping the Plugin reference, because nothing beyond
        // its presence is needed.
        if (plugin.getServer().getPluginManager().getPlugin("GestureSystem") == null) {
            throw new Exception("GestureSystem not found");
        }
    }

    @Override
    protected void onDisable() throws Exception { /* nothing to release */ }
}
