/*
 * Makes enabling this integration depend on the plugin named by pluginName() being loaded; nothing
 * is configured and nothing is kept for onDisable to clear.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class SpawnSystemIntegration extends AbstractIntegration {

    public static final String ID = "spawnsystem";

    public SpawnSystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "SpawnSystem";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup means no loaded plugin has this name, so the exception ends onEnable.
        if (plugin.getServer().getPluginManager().getPlugin("SpawnSystem") == null) {
            throw new Exception("SpawnSystem not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
