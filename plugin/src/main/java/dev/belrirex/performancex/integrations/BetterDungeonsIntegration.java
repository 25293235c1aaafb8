/*
 * Registers the betterdungeons integration, whose enable step only verifies that a plugin named
 * BetterDungeons is loaded. Disabling does nothing, and no state is kept.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class BetterDungeonsIntegration extends AbstractIntegration {

    public static final String ID = "betterdungeons";

    public BetterDungeonsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "BetterDungeons"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Lookup is by exact registered name; a null result throws and ends onEnable with nothing
        // else done.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("BetterDungeons");
        if (p == null) throw new Exception("BetterDungeons not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
