/*
 * Reads one reward-deferral flag from this integration's config and confirms that a plugin named
 * DailyRewards is loaded. Enabling throws if that plugin is absent, and the getter returns the
 * cached flag.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class DailyRewardsIntegration extends AbstractIntegration {

    public static final String ID = "dailyrewards";

    /**
     * Volatile so the value written during enable is visible to any reading thread. It is false
     * before enable, and the config read defaults to true.
     */
    private volatile boolean deferRewardsOnLag;

    public DailyRewardsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "DailyRewards"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Set before the presence check, so the flag keeps its config value even if enabling
        // throws.
        deferRewardsOnLag = getConfig().getBoolean("defer_rewards_on_lag", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("DailyRewards");
        if (target == null) throw new Exception("DailyRewards plugin not found");
    }

    @Override
    protected void onDisable() throws Exception { }

    public boolean deferRewardsOnLag() { return deferRewardsOnLag; }
}
