/*
 * Checks at enable time that a plugin registered as PrestigePlugin is loaded. The integration
 * holds no state, so disabling it has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class PrestigeIntegration extends AbstractIntegration {

    public static final String ID = "prestige";

    public PrestigeIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PrestigePlugin"; }

    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup name is PrestigePlugin, matching pluginName(), not the id. A null result
        // surfaces only as the thrown exception.
        if (plugin.getServer().getPluginManager().getPlugin("PrestigePlugin") == null) {
            throw new Exception("PrestigePlugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception { }
}
