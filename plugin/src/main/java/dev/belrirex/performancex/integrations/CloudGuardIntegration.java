/*
 * Associates the id "cloudguard" with the plugin named CloudGuard, verifying its presence when
 * enabled and holding no state, so disabling is a no-op.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CloudGuardIntegration extends AbstractIntegration {

    public static final String ID = "cloudguard";

    public CloudGuardIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CloudGuard";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // getPlugin yields null if CloudGuard is not loaded, and throwing here marks the enable
        // attempt as failed.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CloudGuard");
        if (p == null) {
            throw new Exception("CloudGuard not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

}
