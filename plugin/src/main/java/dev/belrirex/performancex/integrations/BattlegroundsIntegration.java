/*
 * Registers the battlegrounds integration, whose enable step only checks that the Battlegrounds
 * plugin is present. Disabling does nothing, and the class holds no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class BattlegroundsIntegration extends AbstractIntegration {

    public static final String ID = "battlegrounds";

    public BattlegroundsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "Battlegrounds"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Lookup is by the exact registered name; a null result throws, so there is no partially
        // enabled state.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("Battlegrounds");
        if (p == null) throw new Exception("Battlegrounds not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
