/*
 * Reads a defer_sync_tasks_on_lag flag and requires a loaded plugin named HuskSync, then tries to
 * get the HuskSync API singleton by reflection. If that lookup fails, it keeps the plugin object
 * instead. Only the flag is exposed to other code, and disabling clears the stored handle.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class HuskSyncIntegration extends AbstractIntegration {

    public static final String ID = "husksync";

    private Object huskSyncApi;
    /**
     * The flag defaults to true both before enabling and when the config key is absent.
     */
    private volatile boolean deferSyncTasksOnLag = true;

    public HuskSyncIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id() { return ID; }
    @Override public String pluginName() { return "HuskSync"; }

    @Override
    protected void onEnable() throws Exception {
        // The flag is read before the plugin check, so it keeps the configured value even when
        // enabling throws.
        deferSyncTasksOnLag = getConfig().getBoolean("defer_sync_tasks_on_lag", true);

        Plugin hsPlugin = plugin.getServer().getPluginManager().getPlugin("HuskSync");
        if (hsPlugin == null) throw new Exception("HuskSync plugin not found");

        try {
            huskSyncApi = Class.forName("net.william278.husksync.api.HuskSyncAPI")
                    .getMethod("getInstance").invoke(null);
        } catch (Throwable t) {
            // Any failure while loading the API class, finding getInstance or invoking it falls
            // back to storing the plugin object itself.
            huskSyncApi = hsPlugin;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        huskSyncApi = null;
    }

    public boolean isDeferSyncTasksOnLag() { return deferSyncTasksOnLag; }
}
