/*
 * Confirms that a plugin registered as Achievements is present when enabling. If the server's
 * plugin manager returns null, onEnable throws an Exception. Otherwise it returns without storing
 * anything, which leaves onDisable empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AchievementsIntegration extends AbstractIntegration {

    public static final String ID = "achievements";

    public AchievementsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "Achievements"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("Achievements");
        if (target == null) throw new Exception("Achievements not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
