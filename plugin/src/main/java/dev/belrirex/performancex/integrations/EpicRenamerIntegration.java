/*
 * Reads whether rename work should be deferred under lag, requires the EpicRenamer plugin to be
 * registered, and keeps a handle to it. The handle comes from a static getInstance on the plugin's
 * main class when that reflective call succeeds, and otherwise from the Bukkit Plugin object
 * itself.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class EpicRenamerIntegration extends AbstractIntegration {
    public static final String ID = "epicrenamer";

    /**
     * Either the object returned by the static getInstance call or the Bukkit Plugin, depending on
     * whether reflection succeeded; null before enable and after disable.
     */
    private Object epicRenamerInstance;
    private volatile boolean deferRenameTasksOnLag = true;

    public EpicRenamerIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "EpicRenamer"; }
    @Override public String id() { return ID; }

    @Override protected void onEnable() throws Exception {
        deferRenameTasksOnLag = getConfig().getBoolean("defer_rename_tasks_on_lag", true);

        Plugin erPlugin = plugin.getServer().getPluginManager().getPlugin("EpicRenamer");
        if (erPlugin == null) throw new Exception("EpicRenamer plugin not found");

        try {
            Class<?> erClass = Class.forName("com.epicrenamer.EpicRenamer");
            // invoke(null) because getInstance is looked up as a static method.
            epicRenamerInstance = erClass.getMethod("getInstance").invoke(null);
        } catch (Throwable t) {
            // Any failure here, whether a missing class, a missing method or a throwing call,
            // falls back to the plugin handle, so enabling still completes.
            epicRenamerInstance = erPlugin;
        }
        plugin.getLogger().info("[PerformanceX] EpicRenamerIntegration enabled.");
    }

    @Override protected void onDisable() throws Exception {
        epicRenamerInstance = null;
        plugin.getLogger().info("[PerformanceX] EpicRenamerIntegration disabled.");
    }

    public boolean isDeferRenameTasksOnLag() { return deferRenameTasksOnLag; }
}
