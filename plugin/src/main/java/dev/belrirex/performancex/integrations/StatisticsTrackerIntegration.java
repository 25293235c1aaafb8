package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Presence shim for StatisticsTracker.
 *
 * <p>This shim simply registers the plugin in PerformanceX so other modules can
 * gate policies on its presence.</p>
 */
public final class StatisticsTrackerIntegration extends AbstractIntegration {

    /**
     * Shorter than the lowercased display name StatisticsTracker. The key and the display name are
     * independent values.
     */
    public static final String ID = "statstracker";

    public StatisticsTrackerIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "StatisticsTracker";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup must use the exact registered name StatisticsTracker. A null result fails
        // enabling by throwing, and no state is kept.
        if (plugin.getServer().getPluginManager().getPlugin("StatisticsTracker") == null) {
            throw new Exception("StatisticsTracker not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
