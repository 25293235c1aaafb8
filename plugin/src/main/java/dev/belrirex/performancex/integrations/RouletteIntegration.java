/*
 * Gates enabling on a loaded plugin named Roulette and provides no other behaviour. It holds no
 * state, so the empty onDisable has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class RouletteIntegration extends AbstractIntegration {

    public static final String ID = "roulette";

    public RouletteIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "Roulette"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The presence check is done inline against null; a missing plugin throws, and nothing is
        // kept when it is found.
        if (plugin.getServer().getPluginManager().getPlugin("Roulette") == null)
            throw new Exception("Roulette not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
