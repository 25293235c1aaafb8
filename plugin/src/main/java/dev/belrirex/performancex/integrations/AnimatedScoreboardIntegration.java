/*
 * Checks only that a plugin named AnimatedScoreboard is loaded. Enabling throws when the plugin is
 * missing, and the integration keeps no state or API handle, so disabling has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AnimatedScoreboardIntegration extends AbstractIntegration {

    public static final String ID = "animatedscoreboard";

    public AnimatedScoreboardIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "AnimatedScoreboard"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("AnimatedScoreboard");
        // A null lookup is the only failure this integration reports.
        if (p == null) throw new Exception("AnimatedScoreboard not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
