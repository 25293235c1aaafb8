/*
 * Ties the integration framework to the ArenaRealms plugin. It reports its name and id, and
 * enabling only checks that a plugin named ArenaRealms is loaded. It holds no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ArenaRealmsIntegration extends AbstractIntegration {

    public static final String ID = "arenarealms";

    public ArenaRealmsIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ArenaRealms";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup means ArenaRealms is not loaded, so enabling ends with an exception.
        final Plugin ar = plugin.getServer().getPluginManager().getPlugin("ArenaRealms");
        if (ar == null) throw new Exception("ArenaRealms not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
