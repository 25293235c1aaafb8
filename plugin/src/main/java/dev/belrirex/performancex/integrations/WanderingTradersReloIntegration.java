/*
 * Reads one trader-protection toggle and confirms that the trader plugin is registered, throwing
 * from onEnable if it is not. The toggle is read before the presence check, so it holds the
 * configured value even when enable then fails.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * WanderingTradersRelo — presence check and trader entity protection toggle.
 */
public final class WanderingTradersReloIntegration extends AbstractIntegration {

    public static final String ID = "wanderingtradersrelo";

    private volatile boolean protectTraderEntities;

    public WanderingTradersReloIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "WanderingTradersRelo"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A missing key yields true. On an instance where onEnable never ran, the field keeps its
        // default of false.
        protectTraderEntities = getConfig().getBoolean("protect_trader_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("WanderingTradersRelo");
        if (target == null) throw new Exception("WanderingTradersRelo plugin not found");
    }

    @Override protected void onDisable() throws Exception {}

    /** Whether trader entities should be protected. */
    public boolean protectTraderEntities() {
        return protectTraderEntities;
    }
}
