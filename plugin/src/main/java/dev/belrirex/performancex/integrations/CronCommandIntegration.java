/*
 * Holds no state: id() and pluginName() return constants, and onEnable performs the single check.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * CronCommand integration.
 *
 * Pure detection — enabling fails if CronCommand is not installed.
 */
public final class CronCommandIntegration extends AbstractIntegration {

    /**
     * Lowercase key returned by id(), kept separate from the plugin name used for the lookup.
     */
    public static final String ID = "croncommand";

    public CronCommandIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CronCommand";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Looking up pluginName() instead of a second literal keeps the checked name and the
        // reported name the same. getPlugin returns null when nothing by that exact name is
        // loaded.
        if (plugin.getServer().getPluginManager().getPlugin(pluginName()) == null) {
            throw new Exception("CronCommand not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {}
}
