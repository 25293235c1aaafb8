/*
 * Checks on enable that a plugin named ProMine is loaded and throws if it is not. It reads no
 * config and holds no state, so disabling has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Enables only when the ProMine plugin is loaded.
 */
public final class ProMineIntegration extends AbstractIntegration {

    public static final String ID = "promine";

    public ProMineIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ProMine";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null result means no plugin under this name is loaded, and enabling then ends with an
        // exception.
        final Plugin target = plugin.getServer().getPluginManager().getPlugin("ProMine");
        if (target == null) {
            throw new Exception("ProMine not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // no-op
    }
}
