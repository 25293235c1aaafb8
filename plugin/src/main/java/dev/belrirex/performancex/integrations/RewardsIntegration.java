/*
 * Confirms during enable that a plugin named Rewards is installed and loaded, and offers nothing
 * beyond that check. Having no state or hooks, it leaves onDisable empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class RewardsIntegration extends AbstractIntegration {

    public static final String ID = "rewards";

    public RewardsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "Rewards"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("Rewards");
        // When the plugin is absent, onEnable throws; when present, nothing about it is retained
        // or called.
        if (target == null) throw new Exception("Rewards not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
