/*
 * Registers the integration with id "heads" for the plugin named HeadsPlugin. Its enable step only
 * confirms that the plugin is loaded, and it holds no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Integration with HeadsPlugin.
 *
 * Only checks that HeadsPlugin is present.
 */
public final class HeadsIntegration extends AbstractIntegration {

    public static final String ID = "heads";

    public HeadsIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "HeadsPlugin"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null from the plugin manager means no plugin of that exact name is loaded, and the
        // exception then leaves onEnable.
        if (plugin.getServer().getPluginManager().getPlugin("HeadsPlugin") == null) {
            throw new Exception("HeadsPlugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception { /* no-op */ }
}
