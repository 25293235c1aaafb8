/*
 * Integration for the PermissionBridge plugin: enabling succeeds only when a plugin with that
 * exact name is loaded, and nothing is set up or torn down.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * PermissionBridge integration — enables only when the PermissionBridge plugin is present.
 */
public final class PermissionBridgeIntegration extends AbstractIntegration {

    /**
     * The string returned by id() for this integration.
     */
    public static final String ID = "permissionbridge";

    public PermissionBridgeIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "PermissionBridge";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup is by exact plugin name. Throwing when it is absent makes the enable attempt
        // fail instead of succeeding silently.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("PermissionBridge");
        if (p == null) {
            throw new Exception("PermissionBridge not found");
        }
    }

    /**
     * Enabling acquires nothing, so disabling has nothing to release.
     */
    @Override
    protected void onDisable() throws Exception {
        // No cleanup needed
    }
}
