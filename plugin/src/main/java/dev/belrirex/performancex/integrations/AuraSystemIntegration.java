/*
 * Links the integration framework to a server plugin registered as "AuraSystem". Enabling only
 * checks that the plugin is loaded and throws if it is missing. No state is kept between enable
 * and disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AuraSystemIntegration extends AbstractIntegration {

    public static final String ID = "aurasystem";

    public AuraSystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "AuraSystem";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Uses pluginName(), so the required plugin is always the one this integration reports.
        Plugin p = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (p == null) {
            throw new Exception("AuraSystem not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
