/*
 * Requires a plugin registered under the name AdminSpy. onEnable checks the server's plugin
 * manager inline and throws an Exception when that plugin is absent. It stores no state, so
 * onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class AdminSpyIntegration extends AbstractIntegration {

    public static final String ID = "adminspy";

    public AdminSpyIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "AdminSpy"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("AdminSpy") == null) {
            throw new Exception("AdminSpy not found");
        }
    }

    @Override
    protected void onDisable() throws Exception { }
}
