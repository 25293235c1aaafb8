package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Integration with HeadCollector.
 *
 * Only checks that the HeadCollector plugin is present; this integration is
 * primarily about registration.
 */
public final class HeadCollectorIntegration extends AbstractIntegration {

    public static final String ID = "headcollector";

    public HeadCollectorIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() { return "HeadCollector"; }

    @Override
    public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Enablement fails by exception when no plugin named "HeadCollector" is registered.
        if (plugin.getServer().getPluginManager().getPlugin("HeadCollector") == null) {
            throw new Exception("HeadCollector not found");
        }
    }

    @Override
    protected void onDisable() throws Exception { /* no-op */ }
}
