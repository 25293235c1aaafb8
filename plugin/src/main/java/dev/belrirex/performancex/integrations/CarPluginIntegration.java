/*
 * Confirms that a plugin registered as CarPlugin is present. onEnable throws when the plugin
 * manager returns null for that name, and nothing is held between enable and disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/** Car plugin — detection only. */
public final class CarPluginIntegration extends AbstractIntegration {
    public static final String ID = "carplugin";

    public CarPluginIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "CarPlugin"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("CarPlugin") == null)
            throw new Exception("CarPlugin not found");
    }
    @Override protected void onDisable() throws Exception { /* nothing to unwrap */ }
}
