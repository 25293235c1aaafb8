/*
 * Ties the integration framework to the ArenaMatch plugin. It reports its name and id, and
 * enabling only checks that a plugin named ArenaMatch is loaded. It holds no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ArenaMatchIntegration extends AbstractIntegration {

    public static final String ID = "arenamatch";

    public ArenaMatchIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ArenaMatch";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup means ArenaMatch is not loaded, so enabling ends with an exception.
        final Plugin am = plugin.getServer().getPluginManager().getPlugin("ArenaMatch");
        if (am == null) throw new Exception("ArenaMatch not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
