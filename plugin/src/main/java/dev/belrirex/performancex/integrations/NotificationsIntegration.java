/*
 * Registers Notifications as an integration. Enabling it only checks that a plugin of that name is
 * loaded, and there are no settings to read or resources to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class NotificationsIntegration extends AbstractIntegration {
    public static final String ID = "notifications";

    public NotificationsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "Notifications"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The plugin manager looks the plugin up by name. A null result makes onEnable throw, so
        // enabling fails.
        if (plugin.getServer().getPluginManager().getPlugin("Notifications") == null) {
            throw new Exception("Notifications not found");
        }
    }

    @Override
    protected void onDisable() throws Exception { }
}
