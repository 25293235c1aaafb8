/*
 * On enable, fails with an Exception when no plugin named RegionProtection is loaded on the
 * server; nothing is configured or stored, and disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class RegionProtectionIntegration extends AbstractIntegration {

    public static final String ID = "regionprotection";

    public RegionProtectionIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "RegionProtection";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null result is the only failure checked; the string used is the same as pluginName().
        final var p = plugin.getServer().getPluginManager().getPlugin("RegionProtection");
        if (p == null) {
            throw new Exception("RegionProtection not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
