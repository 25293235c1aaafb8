/*
 * Integration that, when enabled, checks that a plugin named "SessionLog" is loaded and throws if
 * it is not; there is no config, no held state and no disable work.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class SessionLogIntegration extends AbstractIntegration {

    public static final String ID = "sessionlog";
    public SessionLogIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "SessionLog"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The null result from the plugin manager is the only signal used, and the checked
        // Exception leaves onEnable for its caller to handle.
        if (plugin.getServer().getPluginManager().getPlugin("SessionLog") == null)
            throw new Exception("SessionLog not found");
    }

    @Override protected void onDisable() throws Exception { }
}
