/*
 * Detects the ChallengesX plugin by its registered name. onEnable throws when it cannot be found,
 * and since no reference is kept, disabling has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/** ChallengesX — detection only. */
public final class ChallengesXIntegration extends AbstractIntegration {
    public static final String ID = "challengesx";

    public ChallengesXIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "ChallengesX"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("ChallengesX");
        if (p == null) throw new Exception("ChallengesX not found");
    }
    @Override protected void onDisable() throws Exception { /* nothing to unwrap */ }
}
