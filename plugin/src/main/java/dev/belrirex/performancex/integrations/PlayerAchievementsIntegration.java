/*
 * Confirms at enable time that PlayerAchievements is loaded on the server, and raises an exception
 * when getPlugin returns null. It carries no state, and disabling is a no-op.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration detecting the {@code PlayerAchievements} plugin.
 */
public final class PlayerAchievementsIntegration extends AbstractIntegration {
    public static final String ID = "playerachievements";

    public PlayerAchievementsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlayerAchievements"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The name here matches the one returned by pluginName().
        Plugin target = plugin.getServer().getPluginManager().getPlugin("PlayerAchievements");
        if (target == null) throw new Exception("PlayerAchievements not found");
    }

    @Override protected void onDisable() throws Exception {}
}
