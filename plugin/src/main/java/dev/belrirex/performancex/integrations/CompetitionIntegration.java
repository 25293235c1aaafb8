/*
 * Enables the Competition plugin as an integration only when a plugin with that exact name is
 * loaded. No config or state is kept.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class CompetitionIntegration extends AbstractIntegration {
    public static final String ID = "competition";

    public CompetitionIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Competition";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // This is separate from "Competitive", which another integration checks. The two names
        // must not be swapped.
        if (plugin.getServer().getPluginManager().getPlugin("Competition") == null)
            throw new Exception("Competition not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
