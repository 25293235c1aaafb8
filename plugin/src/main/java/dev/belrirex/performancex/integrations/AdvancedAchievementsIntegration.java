/*
 * Confirms that a plugin named AdvancedAchievements is registered before this integration enables.
 * onEnable throws an Exception carrying a not-found message when the plugin manager returns null.
 * The plugin object is not kept, so onDisable has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AdvancedAchievementsIntegration extends AbstractIntegration {

    public static final String ID = "advancedachievements";

    public AdvancedAchievementsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "AdvancedAchievements"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("AdvancedAchievements");
        if (target == null) throw new Exception("AdvancedAchievements not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
