/*
 * Confirms the server has a plugin registered as AirshipPlugin, the same name pluginName reports,
 * and throws from onEnable when it is missing. The integration holds no state, so onDisable has
 * nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

@SuppressWarnings("unused")
public final class AirshipIntegration extends AbstractIntegration {

    public static final String ID = "airship";

    public AirshipIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "AirshipPlugin";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("AirshipPlugin") == null) {
            throw new Exception("AirshipPlugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
