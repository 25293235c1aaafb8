/*
 * Ties the integration id "classsystem" to the server plugin named ClassSystem and only checks,
 * when enabled, that such a plugin is loaded; disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ClassSystemIntegration extends AbstractIntegration {

    public static final String ID = "classsystem";

    public ClassSystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ClassSystem";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // getPlugin returns null when no plugin of that name is loaded, and the exception then
        // ends the enable step abnormally.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("ClassSystem");
        if (p == null) {
            throw new Exception("ClassSystem not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

}
