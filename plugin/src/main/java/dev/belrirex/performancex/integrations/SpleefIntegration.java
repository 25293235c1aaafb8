/*
 * Enables an integration that only confirms the plugin named by pluginName() is loaded and throws
 * when it is missing; it keeps no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class SpleefIntegration extends AbstractIntegration {

    public static final String ID = "spleef";

    public SpleefIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Spleef";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Lookup by name; a null return means that plugin is not loaded, so onEnable throws.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("Spleef");
        if (p == null) {
            throw new Exception("Spleef not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
