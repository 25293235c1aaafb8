/*
 * Enabling throws an Exception unless a plugin named "ScratchCards" is loaded; the class keeps no
 * state, so disabling is a no-op.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class ScratchCardsIntegration extends AbstractIntegration {

    /**
     * Used only by id(); onEnable looks the plugin up by the literal that pluginName() also
     * returns.
     */
    public static final String ID = "scratchcards";

    public ScratchCardsIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "ScratchCards"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("ScratchCards") == null) {
            throw new Exception("ScratchCards not found");
        }
    }

    @Override protected void onDisable() throws Exception {}
}
