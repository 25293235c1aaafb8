/*
 * Enables only when a plugin named ElytraSystem is loaded; there is no config and no state, so
 * disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class ElytraSystemIntegration extends AbstractIntegration {
    public static final String ID = "elytrasystem";

    public ElytraSystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ElytraSystem";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The name must match the registered plugin name exactly; a null result fails enabling
        // with an exception.
        if (plugin.getServer().getPluginManager().getPlugin("ElytraSystem") == null) {
            throw new Exception("ElytraSystem not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
