/*
 * Links the integration framework to a server plugin registered as "BadgeSystem". Enabling only
 * confirms the plugin manager knows that name and throws otherwise. The class stores nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class BadgeSystemIntegration extends AbstractIntegration {

    public static final String ID = "badgesystem";

    public BadgeSystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "BadgeSystem";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Reusing pluginName() ensures the checked plugin matches the reported one.
        Plugin p = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (p == null) {
            throw new Exception("BadgeSystem not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
