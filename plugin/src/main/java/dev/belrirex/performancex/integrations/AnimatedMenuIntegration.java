/*
 * Checks only that a plugin named AnimatedMenu is loaded. Enabling throws when the plugin is
 * missing, and the integration keeps no state or API handle between enable and disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AnimatedMenuIntegration extends AbstractIntegration {

    public static final String ID = "animatedmenu";

    public AnimatedMenuIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "AnimatedMenu"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("AnimatedMenu");
        // A null lookup is the only failure this integration can report.
        if (p == null) throw new Exception("AnimatedMenu not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
