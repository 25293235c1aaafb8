/*
 * Has no settings of its own: enabling only checks that a plugin registered as IgnoreSystem is
 * loaded, and disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class IgnoreSystemIntegration extends AbstractIntegration {
    public static final String ID = "ignoresystem";
    public IgnoreSystemIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "IgnoreSystem"; }
    @Override public String id() { return ID; }
    @Override protected void onEnable() throws Exception {
        // A null lookup means the plugin is not loaded; the exception then propagates out of
        // onEnable and enabling fails.
        if (plugin.getServer().getPluginManager().getPlugin("IgnoreSystem") == null)
            throw new Exception("IgnoreSystem not found");
    }
    @Override protected void onDisable() throws Exception {}
}
