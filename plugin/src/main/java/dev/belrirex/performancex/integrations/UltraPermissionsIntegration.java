/*
 * Loads one config flag about deferring permission lookups under lag, then confirms that a plugin
 * registered as UltraPermissions is loaded. The flag is exposed through its getter.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class UltraPermissionsIntegration extends AbstractIntegration {

    public static final String ID = "ultrapermissions";

    /**
     * This holds true until onEnable reads the config key, which also defaults to true.
     */
    private volatile boolean deferPermissionLookupsOnLag = true;

    public UltraPermissionsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "UltraPermissions"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The flag is read before the presence check, so it is updated even when onEnable then
        // throws.
        deferPermissionLookupsOnLag = getConfig().getBoolean("defer_permission_lookups_on_lag", true);
        // Only the plugin's presence is checked; no UltraPermissions class is referenced.
        Plugin target = plugin.getServer().getPluginManager().getPlugin("UltraPermissions");
        // A null from the plugin manager means no plugin has that exact name, and the exception
        // ends onEnable.
        if (target == null) {
            throw new Exception("UltraPermissions plugin not found");
        }
    }

    @Override protected void onDisable() throws Exception {}

    public boolean deferPermissionLookupsOnLag() { return deferPermissionLookupsOnLag; }
}
