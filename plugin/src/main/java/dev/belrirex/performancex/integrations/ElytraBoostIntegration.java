/*
 * Enables only when ElytraBoost is registered with the plugin manager; no config is read and no
 * state is kept, so onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class ElytraBoostIntegration extends AbstractIntegration {
    public static final String ID = "elytraboost";

    public ElytraBoostIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ElytraBoost";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The plugin is looked up by its exact name; a null result fails enabling with an
        // exception.
        if (plugin.getServer().getPluginManager().getPlugin("ElytraBoost") == null) {
            throw new Exception("ElytraBoost not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
