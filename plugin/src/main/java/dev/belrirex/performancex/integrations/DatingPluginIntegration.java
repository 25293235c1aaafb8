/*
 * Has no settings of its own: enabling only checks that a plugin named DatingPlugin is loaded, and
 * disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class DatingPluginIntegration extends AbstractIntegration {

    public static final String ID = "datingplugin";

    public DatingPluginIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "DatingPlugin"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Only whether the lookup returns null matters here, and the plugin object is never kept.
        if (plugin.getServer().getPluginManager().getPlugin("DatingPlugin") == null)
            throw new Exception("DatingPlugin not found");
    }

    @Override protected void onDisable() throws Exception {}
}
