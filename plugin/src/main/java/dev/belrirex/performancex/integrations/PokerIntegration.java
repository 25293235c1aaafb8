/*
 * Checks at enable time that a plugin registered as PokerPlugin is loaded. The integration holds
 * no state, so disabling it has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class PokerIntegration extends AbstractIntegration {

    public static final String ID = "poker";

    public PokerIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PokerPlugin"; }

    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup name is PokerPlugin, matching pluginName(), not the shorter id. A null result
        // surfaces only as the thrown exception.
        if (plugin.getServer().getPluginManager().getPlugin("PokerPlugin") == null) {
            throw new Exception("PokerPlugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception { }
}
