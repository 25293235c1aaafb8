/*
 * Succeeds in enabling only if a plugin named RocketBoost is found. Apart from that check it holds
 * no references or listeners, so nothing needs releasing on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class RocketBoostIntegration extends AbstractIntegration {

    public static final String ID = "rocketboost";

    public RocketBoostIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "RocketBoost"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("RocketBoost");
        // The lookup result only decides whether onEnable throws; it is not saved for later calls.
        if (target == null) throw new Exception("RocketBoost not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
