/*
 * Checks on enable that a plugin named ProjectorPlugin is loaded and throws if it is not. It reads
 * no config and holds no state, so disabling has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Enables only when the ProjectorPlugin is loaded.
 */
public final class ProjectorIntegration extends AbstractIntegration {

    public static final String ID = "projector";

    public ProjectorIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ProjectorPlugin";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the same name that pluginName reports, not the shorter ID.
        final org.bukkit.plugin.Plugin target =
                plugin.getServer().getPluginManager().getPlugin("ProjectorPlugin");
        if (target == null) {
            throw new Exception("ProjectorPlugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // no-op
    }
}
