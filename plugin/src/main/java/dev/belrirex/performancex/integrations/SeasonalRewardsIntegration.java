/*
 * Verifies on enable that a plugin registered as "SeasonalRewards" is loaded and throws an
 * Exception when it is not; no state is kept, so disable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * SeasonalRewards support.
 */
public final class SeasonalRewardsIntegration extends AbstractIntegration {

    /**
     * onEnable looks up the literal that pluginName() returns, not this id, so a rename has to
     * change both strings.
     */
    public static final String ID = "seasonalrewards";

    public SeasonalRewardsIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "SeasonalRewards"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin sr = plugin.getServer().getPluginManager().getPlugin("SeasonalRewards");
        if (sr == null) throw new Exception("SeasonalRewards not found");
    }

    @Override protected void onDisable() throws Exception {}
}
