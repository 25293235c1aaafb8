/*
 * Requires a plugin registered as AllianceSystem and throws from onEnable when the plugin manager
 * returns null for it. No state is kept, so onDisable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

@SuppressWarnings({"unused"})
public final class AllianceSystemIntegration extends AbstractIntegration {

    public static final String ID = "alliancesystem";

    public AllianceSystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "AllianceSystem";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("AllianceSystem") == null) {
            throw new Exception("AllianceSystem not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
