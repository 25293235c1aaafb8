/*
 * Requires that a plugin named AchievementGenerator is registered with the server's plugin
 * manager. onEnable throws an Exception naming the missing plugin when the lookup returns null. No
 * reference is kept, so onDisable has nothing to clear.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AchievementGeneratorIntegration extends AbstractIntegration {

    public static final String ID = "achievementgenerator";

    public AchievementGeneratorIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "AchievementGenerator"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("AchievementGenerator");
        if (target == null) throw new Exception("AchievementGenerator not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
