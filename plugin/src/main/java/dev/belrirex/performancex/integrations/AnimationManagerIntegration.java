/*
 * Checks only that a plugin named AnimationManager is loaded. Enabling throws when the plugin is
 * missing, and the integration keeps no state or API handle to clear on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class AnimationManagerIntegration extends AbstractIntegration {

    public static final String ID = "animationmanager";

    public AnimationManagerIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "AnimationManager"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the exact registered plugin name.
        if (plugin.getServer().getPluginManager().getPlugin("AnimationManager") == null)
            throw new Exception("AnimationManager not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
