/*
 * Maps the id "cloaksystem" to the plugin named CloakSystem; enabling only confirms that plugin is
 * loaded and disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class CloakSystemIntegration extends AbstractIntegration {

    public static final String ID = "cloaksystem";

    public CloakSystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CloakSystem";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup result is not kept; a null result simply makes onEnable throw, and enabling
        // then fails.
        if (plugin.getServer().getPluginManager().getPlugin("CloakSystem") == null) {
            throw new Exception("CloakSystem not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

}
