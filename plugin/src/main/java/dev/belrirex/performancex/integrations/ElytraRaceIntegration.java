/*
 * Acts as a presence gate for ElytraRace: enabling succeeds only if that plugin is loaded, and
 * there is no state to clear on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class ElytraRaceIntegration extends AbstractIntegration {
    public static final String ID = "elytrarace";

    public ElytraRaceIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ElytraRace";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A missing plugin is turned into an exception, so enabling fails instead of proceeding.
        if (plugin.getServer().getPluginManager().getPlugin("ElytraRace") == null) {
            throw new Exception("ElytraRace not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
