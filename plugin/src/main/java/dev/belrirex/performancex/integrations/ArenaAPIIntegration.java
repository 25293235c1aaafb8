/*
 * Ties the integration framework to the ArenaAPI plugin. It reports its name and id, and enabling
 * only checks that a plugin named ArenaAPI is loaded. It holds no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ArenaAPIIntegration extends AbstractIntegration {

    public static final String ID = "arenaapi";

    public ArenaAPIIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ArenaAPI";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null result means ArenaAPI is not loaded, and enabling ends with an exception.
        final Plugin arenaApi = plugin.getServer().getPluginManager().getPlugin("ArenaAPI");
        if (arenaApi == null) throw new Exception("ArenaAPI not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
