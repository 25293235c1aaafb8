/*
 * Lets enable succeed only when the plugin manager returns a plugin named PlayTimeReward, and
 * throws otherwise. There are no fields to manage and no cleanup.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration detecting the {@code PlayTimeReward} plugin.
 */
public final class PlayTimeRewardIntegration extends AbstractIntegration {
    public static final String ID = "playtimereward";

    public PlayTimeRewardIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlayTimeReward"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The exact string must match pluginName(), since the lookup is done by registered name.
        Plugin target = plugin.getServer().getPluginManager().getPlugin("PlayTimeReward");
        if (target == null) throw new Exception("PlayTimeReward not found");
    }

    @Override protected void onDisable() throws Exception {}
}
