/*
 * Makes enabling this integration depend on the plugin named by pluginName() being loaded; it
 * reads no configuration and keeps no state to clear on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class SocialSystemIntegration extends AbstractIntegration {

    public static final String ID = "socialsystem";

    public SocialSystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "SocialSystem";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The exception leaves onEnable when the lookup finds no plugin of that name.
        if (plugin.getServer().getPluginManager().getPlugin("SocialSystem") == null) {
            throw new Exception("SocialSystem not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
