/*
 * Reads the defer_permission_check_on_lag setting on enable and then throws if no RealPermissions
 * plugin is loaded; other code reads the setting through deferPermissionCheckOnLag(), and
 * disabling leaves it unchanged.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Hooks into RealPermissions.
 */
public final class RealPermissionsIntegration extends AbstractIntegration {

    /**
     * Lower-case key returned by id(), distinct from the server plugin name used for the lookup.
     */
    public static final String ID = "realpermissions";

    /**
     * Volatile so the value stored during onEnable is visible to whatever thread calls the
     * accessor.
     */
    private volatile boolean deferPermissionCheckOnLag;

    public RealPermissionsIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "RealPermissions";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Set before the presence check, so it already holds the configured value when enabling
        // fails; a missing key gives true.
        this.deferPermissionCheckOnLag = getConfig().getBoolean("defer_permission_check_on_lag", true);

        Plugin target =
                plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (target == null) {
            throw new Exception(pluginName() + " plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception { /* no-op */ }

    /** Whether permission checks should be deferred during lag. */
    public boolean deferPermissionCheckOnLag() {
        return deferPermissionCheckOnLag;
    }
}
