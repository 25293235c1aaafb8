/*
 * Presence-only integration with id "lavasurvival" for the plugin named LavaSurvival. It holds no
 * state and only fails enabling when that plugin is absent.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class LavaSurvivalIntegration extends AbstractIntegration {

    public static final String ID = "lavasurvival";

    public LavaSurvivalIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "LavaSurvival";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The plugin manager looks up the exact name; null means it is not loaded, and enabling
        // throws.
        if (this.plugin.getServer().getPluginManager().getPlugin("LavaSurvival") == null) {
            throw new Exception("LavaSurvival not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // nothing to do
    }
}
