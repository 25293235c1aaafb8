/*
 * Enables an integration that only checks the plugin named by pluginName() is loaded, throwing
 * from onEnable otherwise; it keeps no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class SpartanAntiCheatIntegration extends AbstractIntegration {

    public static final String ID = "spartan";

    public SpartanAntiCheatIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Spartan";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // getPlugin returns null when no loaded plugin carries this name; onDisable below has
        // nothing to release.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("Spartan");
        if (p == null) {
            throw new Exception("Spartan not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
