/*
 * Registers a hook under the id "supervote" that holds no state and succeeds on enable only when a
 * plugin named SuperVote is loaded.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class SuperVoteIntegration extends AbstractIntegration {

    public static final String ID = "supervote";

    public SuperVoteIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "SuperVote"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The result is used only for the null check. A missing plugin turns into an exception, so
        // enable fails.
        Plugin p = this.plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (p == null) throw new Exception(pluginName() + " not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
