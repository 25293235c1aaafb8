/*
 * Registers ObstacleCourse as an integration. Enabling it only checks that a plugin of that name
 * is loaded, and there are no settings to read or resources to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class ObstacleCourseIntegration extends AbstractIntegration {
    public static final String ID = "obstaclecourse";

    public ObstacleCourseIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ObstacleCourse"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The plugin manager looks the plugin up by name. A null result makes onEnable throw, so
        // enabling fails.
        if (plugin.getServer().getPluginManager().getPlugin("ObstacleCourse") == null) {
            throw new Exception("ObstacleCourse not found");
        }
    }

    @Override
    protected void onDisable() throws Exception { }
}
