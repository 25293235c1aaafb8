/*
 * Checks at enable time that a plugin registered as PlaytimeTracker is loaded. The integration
 * holds no state, so disabling it has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class PlaytimeTrackerIntegration extends AbstractIntegration {

    public static final String ID = "playtimetracker";

    public PlaytimeTrackerIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlaytimeTracker"; }

    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the exact registered name. A null result is reported only by the thrown
        // exception, and the caller decides what follows.
        if (plugin.getServer().getPluginManager().getPlugin("PlaytimeTracker") == null) {
            throw new Exception("PlaytimeTracker not found");
        }
    }

    @Override
    protected void onDisable() throws Exception { }
}
