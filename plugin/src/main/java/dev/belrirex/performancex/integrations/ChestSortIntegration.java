/*
 * Reads one deferral flag and, after confirming that a plugin named ChestSort is loaded, keeps a
 * handle to it. The handle is preferably the object returned by the main class's static
 * getInstance, with the plugin instance as the fallback. onEnable and onDisable each log one info
 * line, and onDisable clears the handle but leaves the flag as last read.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.plugin.Plugin;

/**
 * ChestSort integration. Reads config:
 *  - {@code defer_sort_scans_on_lag} (default true)
 */
public final class ChestSortIntegration extends AbstractIntegration {

    /** Stable integration id. */
    public static final String ID = "chestsort";

    /**
     * Set in onEnable to either the result of the static getInstance call or the Bukkit plugin
     * object, and cleared to null in onDisable.
     */
    private Object chestSortInstance;
    private volatile boolean deferSortScansOnLag = true;

    public ChestSortIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "ChestSort"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        this.deferSortScansOnLag = getConfig().getBoolean("defer_sort_scans_on_lag", true);
        Plugin csPlugin = plugin.getServer().getPluginManager().getPlugin("ChestSort");
        if (csPlugin == null) {
            throw new Exception("ChestSort plugin not found");
        }
        // Resolve the ChestSort instance reflectively; fall back to the plugin object.
        try {
            Class<?> mainCls = Class.forName("de.jeff_media.chestsort.ChestSort");
            Method getInstance = mainCls.getMethod("getInstance");
            this.chestSortInstance = getInstance.invoke(null);
        } catch (Throwable t) {
            // Reached on any Throwable, including ClassNotFoundException, NoSuchMethodException or
            // NoClassDefFoundError, so a failed reflective lookup never aborts enable.
            this.chestSortInstance = csPlugin;
        }
        plugin.getLogger().info(
                "[PerformanceX] ChestSort integration enabled (deferSortScansOnLag="
                        + deferSortScansOnLag + ").");
    }

    @Override
    protected void onDisable() throws Exception {
        this.chestSortInstance = null;
        plugin.getLogger().info("[PerformanceX] ChestSort integration disabled.");
    }

    public boolean isDeferSortScansOnLag() { return deferSortScansOnLag; }
}
