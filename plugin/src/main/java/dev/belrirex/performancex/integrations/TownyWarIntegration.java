/*
 * Confirms TownyWar is loaded: onEnable looks it up by pluginName() and throws an exception naming
 * it when the lookup returns null; no state is held, so onDisable is left empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with the TownyWar plugin.
 */
public final class TownyWarIntegration extends AbstractIntegration {

    public static final String ID = "townywar";

    public TownyWarIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TownyWar";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // p only feeds the presence check and is dropped afterwards.
        Plugin p = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (p == null) {
            throw new Exception(pluginName() + " not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
