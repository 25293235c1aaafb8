/*
 * Enables only when a plugin registered as EloRating is loaded; it reads no config and holds no
 * state, so disabling has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class EloRatingIntegration extends AbstractIntegration {
    public static final String ID = "elorating";

    public EloRatingIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "EloRating";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup becomes an exception, so enabling this integration fails rather than
        // running without its target.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("EloRating");
        if (p == null) {
            throw new Exception("EloRating not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
