/*
 * Only checks for ChallengesPro. onEnable resolves it by name through the server's plugin manager
 * and throws if it is absent, and onDisable is empty because nothing is stored.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/** ChallengesPro — detection only. */
public final class ChallengesProIntegration extends AbstractIntegration {
    public static final String ID = "challengespro";

    public ChallengesProIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "ChallengesPro"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("ChallengesPro");
        // The exception message names the missing plugin, which is the only information this class
        // produces.
        if (p == null) throw new Exception("ChallengesPro not found");
    }
    @Override protected void onDisable() throws Exception { /* nothing to unwrap */ }
}
