/*
 * Requires a plugin registered as AlertSystemExt, the name pluginName also returns, and throws
 * from onEnable when the plugin manager lacks it. Nothing is stored, so onDisable stays empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

@SuppressWarnings({"unused"})
public final class AlertSystemExtIntegration extends AbstractIntegration {

    public static final String ID = "alertsystem_ext";

    public AlertSystemExtIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "AlertSystemExt";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("AlertSystemExt") == null) {
            throw new Exception("AlertSystemExt not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
