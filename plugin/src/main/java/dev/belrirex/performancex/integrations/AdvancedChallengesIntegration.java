/*
 * Checks that a plugin named AdvancedChallenges is present when enabling. If the server's plugin
 * manager returns null for that name, onEnable throws an Exception. No reference is retained,
 * which leaves onDisable with no work.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AdvancedChallengesIntegration extends AbstractIntegration {

    public static final String ID = "advancedchallenges";

    public AdvancedChallengesIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "AdvancedChallenges"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("AdvancedChallenges");
        if (target == null) throw new Exception("AdvancedChallenges not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
