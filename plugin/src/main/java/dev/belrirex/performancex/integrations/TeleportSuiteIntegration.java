package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Optional integration marker for {@code TeleportSuite}. Enabling only requires the
 * plugin to be loaded; no API wrapper is exposed.
 */
public final class TeleportSuiteIntegration extends AbstractIntegration {

    public static final String ID = "teleportsuite";

    public TeleportSuiteIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TeleportSuite";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Only presence under the exact name "TeleportSuite" is required; throwing makes enabling
        // fail, and no state is kept for onDisable.
        if (this.plugin.getServer().getPluginManager().getPlugin("TeleportSuite") == null) {
            throw new Exception("TeleportSuite not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
