/*
 * Reads the defer-on-lag setting, requires EpicAnvils to be loaded, then obtains an EpicAnvils
 * instance and logs the outcome. The setting is exposed through isDeferAnvilTasksOnLag, and
 * onDisable drops the instance and logs.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class EpicAnvilsIntegration extends AbstractIntegration {

    public static final String ID = "epicanvils";

    private Object epicAnvilsInstance;

    /**
     * Volatile so the value written in onEnable is seen by threads calling the getter.
     */
    private volatile boolean deferAnvilTasksOnLag = true;

    public EpicAnvilsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "EpicAnvils";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Read before the plugin check, so the setting keeps its config value even when enabling
        // fails; it defaults to true.
        deferAnvilTasksOnLag = getConfig().getBoolean("defer_anvil_tasks_on_lag", true);

        Plugin eaPlugin = plugin.getServer().getPluginManager().getPlugin("EpicAnvils");
        if (eaPlugin == null) {
            throw new Exception("EpicAnvils plugin not found");
        }

        // Fetches the singleton through a static getInstance found by reflection; any failure,
        // from a missing class to an error inside the call, falls back to the Plugin object from
        // the plugin manager.
        try {
            epicAnvilsInstance = Class.forName("com.songoda.epicanvils.EpicAnvils")
                    .getMethod("getInstance").invoke(null);
        } catch (Throwable t) {
            epicAnvilsInstance = eaPlugin;
        }

        plugin.getLogger().info("[PerformanceX] EpicAnvils integration enabled (deferAnvilTasksOnLag=" + deferAnvilTasksOnLag + ").");
    }

    @Override
    protected void onDisable() throws Exception {
        epicAnvilsInstance = null;
        plugin.getLogger().info("[PerformanceX] EpicAnvils integration disabled.");
    }

    public boolean isDeferAnvilTasksOnLag() {
        return deferAnvilTasksOnLag;
    }
}
