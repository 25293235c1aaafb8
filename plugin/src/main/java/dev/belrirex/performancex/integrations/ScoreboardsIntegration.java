/*
 * Checks on enable that a plugin named "Scoreboards" is present and throws an Exception if it is
 * not; with nothing stored, disable has no work.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Scoreboards support.
 */
public final class ScoreboardsIntegration extends AbstractIntegration {

    /**
     * onEnable does not use this id; it looks up the same literal that pluginName() returns, so
     * the two strings move together.
     */
    public static final String ID = "scoreboards";

    public ScoreboardsIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "Scoreboards"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin sb = plugin.getServer().getPluginManager().getPlugin("Scoreboards");
        if (sb == null) throw new Exception("Scoreboards not found");
    }

    @Override protected void onDisable() throws Exception {}
}
