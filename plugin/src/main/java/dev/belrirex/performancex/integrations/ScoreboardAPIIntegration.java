/*
 * On enable, looks up a plugin named "ScoreboardAPI" and throws an Exception if it is missing;
 * nothing is cached, so disabling has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * ScoreboardAPI support.
 */
public final class ScoreboardAPIIntegration extends AbstractIntegration {

    /**
     * Returned by id(); the lookup in onEnable repeats the pluginName() literal, so a rename means
     * changing both places.
     */
    public static final String ID = "scoreboardapi";

    public ScoreboardAPIIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "ScoreboardAPI"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin sa = plugin.getServer().getPluginManager().getPlugin("ScoreboardAPI");
        if (sa == null) throw new Exception("ScoreboardAPI not found");
    }

    @Override protected void onDisable() throws Exception {}
}
