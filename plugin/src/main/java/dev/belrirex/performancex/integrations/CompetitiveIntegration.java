/*
 * Makes the Competitive plugin an integration that enables only if a plugin of that exact name is
 * loaded, and throws otherwise. It keeps no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CompetitiveIntegration extends AbstractIntegration {
    public static final String ID = "competitive";

    public CompetitiveIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Competitive";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The name is "Competitive", distinct from the "Competition" plugin. The reference is kept
        // only for the null check.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("Competitive");
        if (p == null)
            throw new Exception("Competitive not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
