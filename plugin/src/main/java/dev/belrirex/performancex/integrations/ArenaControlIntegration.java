/*
 * Ties the integration framework to the ArenaControl plugin. It reports its name and id, and
 * enabling only checks that a plugin named ArenaControl is loaded. It holds no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ArenaControlIntegration extends AbstractIntegration {

    public static final String ID = "arenacontrol";

    public ArenaControlIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ArenaControl";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup means ArenaControl is not loaded, so enabling ends with an exception.
        final Plugin ac = plugin.getServer().getPluginManager().getPlugin("ArenaControl");
        if (ac == null) throw new Exception("ArenaControl not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
