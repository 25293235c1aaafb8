/*
 * Registers Nick as an integration. Enabling it only checks that a plugin named "Nick" is loaded;
 * it has no settings and nothing to release on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class NickIntegration extends AbstractIntegration {
    public static final String ID = "nick";

    public NickIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "Nick"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup makes onEnable throw, so enabling fails when the plugin is absent.
        if (plugin.getServer().getPluginManager().getPlugin("Nick") == null) {
            throw new Exception("Nick not found");
        }
    }

    @Override
    protected void onDisable() throws Exception { }
}
