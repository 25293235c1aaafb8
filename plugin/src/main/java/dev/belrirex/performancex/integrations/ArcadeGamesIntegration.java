/*
 * Ties the integration framework to the ArcadeGames plugin: it reports a display name and an id,
 * and enabling only checks that a plugin by that name is loaded. It keeps no state, and disabling
 * does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ArcadeGamesIntegration extends AbstractIntegration {

    public static final String ID = "arcadegames";

    public ArcadeGamesIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ArcadeGames";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // getPlugin returns null when no plugin by that name is loaded, so enabling ends with an
        // exception.
        final Plugin ag = plugin.getServer().getPluginManager().getPlugin("ArcadeGames");
        if (ag == null) throw new Exception("ArcadeGames not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
