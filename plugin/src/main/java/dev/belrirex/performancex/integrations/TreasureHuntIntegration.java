/*
 * Checks at enable time that a plugin registered as "TreasureHunt" is loaded and throws if it is
 * not; the class stores no state, so there is nothing to undo on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class TreasureHuntIntegration extends AbstractIntegration {

    public static final String ID = "treasurehunt";

    public TreasureHuntIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "TreasureHunt"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup name is hard-coded here rather than taken from pluginName(). A missing plugin
        // makes onEnable throw to its caller.
        if (plugin.getServer().getPluginManager().getPlugin("TreasureHunt") == null) {
            throw new Exception("TreasureHunt not found");
        }
    }

    @Override protected void onDisable() throws Exception { /* no-op */ }
}
