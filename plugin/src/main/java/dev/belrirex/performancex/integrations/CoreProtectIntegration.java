/*
 * Connects to the CoreProtect plugin entirely through reflection, so this code does not link
 * against CoreProtect's classes. onEnable() caches a config flag, requires the plugin, and stores
 * either the API from a static getInstance() or, if that fails, the plugin itself.
 * getBlockPlacer() accepts either form and turns every failure into null.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.plugin.Plugin;

public final class CoreProtectIntegration extends AbstractIntegration {
    public static final String ID = "coreprotect";
    /**
     * Holds either the API object or the Plugin fallback. It is null before enable and after
     * disable, which makes getBlockPlacer() return null.
     */
    private Object coreProtectApi;
    /**
     * Starts as true, so the getter reports true even before onEnable() reads config.
     */
    private volatile boolean deferDiskWritesOnIOThrottle = true;

    public CoreProtectIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CoreProtect";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        deferDiskWritesOnIOThrottle = getConfig().getBoolean("defer_disk_writes_on_io_throttle", true);
        Plugin cpPlugin = plugin.getServer().getPluginManager().getPlugin("CoreProtect");
        if (cpPlugin == null) {
            throw new Exception("CoreProtect plugin not found");
        }

        try {
            // Any Throwable here, such as a class or method that cannot be found, falls back to
            // storing the plugin object.
            Class<?> apiClass = Class.forName("net.coreprotect.CoreProtectAPI");
            coreProtectApi = apiClass.getMethod("getInstance").invoke(null);
        } catch (Throwable t) {
            coreProtectApi = cpPlugin;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        coreProtectApi = null;
    }

    public boolean isDeferDiskWritesOnIOThrottle() {
        return deferDiskWritesOnIOThrottle;
    }

    /**
     * Returns the user from the first entry of blockLookup for the block at the location. It
     * returns null when there is no API, the location is null, the result is null or empty, or any
     * reflective step throws.
     */
    public String getBlockPlacer(Location location) {
        if (coreProtectApi == null || location == null)
            return null;

        try {
            Object api = coreProtectApi;
            // In the fallback form, getAPI() is called again on every lookup rather than being
            // cached.
            if (api instanceof Plugin) {
                api = api.getClass().getMethod("getAPI").invoke(api);
            }
            if (api == null)
                return null;

            // Passes the location's block and the fixed int 60 as the two arguments.
            Object results = api.getClass().getMethod("blockLookup", Block.class, int.class)
                    .invoke(api, location.getBlock(), 60);
            if (results == null)
                return null;

            List<?> list = (List<?>) results;
            if (list.isEmpty())
                return null;

            Object entry = list.get(0);
            return (String) entry.getClass().getMethod("getUser").invoke(entry);
        } catch (Throwable e) {
            // Catching Throwable also covers a getUser() value that is not a String, which fails
            // the cast.
            return null;
        }
    }
}
