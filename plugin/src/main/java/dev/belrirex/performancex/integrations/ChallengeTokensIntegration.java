/*
 * Detection-only wrapper for ChallengeTokens. onEnable throws when the plugin manager has no
 * plugin by that name, and no state exists for onDisable to clear.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/** ChallengeTokens — detection only. */
public final class ChallengeTokensIntegration extends AbstractIntegration {
    public static final String ID = "challengetokens";

    public ChallengeTokensIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "ChallengeTokens"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("ChallengeTokens") == null)
            throw new Exception("ChallengeTokens not found");
    }
    @Override protected void onDisable() throws Exception { /* nothing to unwrap */ }
}
