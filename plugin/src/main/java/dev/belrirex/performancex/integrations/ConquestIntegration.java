/*
 * Lets the Conquest plugin be enabled as an integration only when a plugin of that exact name
 * exists. It holds no settings, so disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ConquestIntegration extends AbstractIntegration {
    public static final String ID = "conquest";

    public ConquestIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Conquest";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The plugin reference serves only the null check and is not stored, so nothing needs
        // clearing in onDisable().
        Plugin p = plugin.getServer().getPluginManager().getPlugin("Conquest");
        if (p == null)
            throw new Exception("Conquest not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
