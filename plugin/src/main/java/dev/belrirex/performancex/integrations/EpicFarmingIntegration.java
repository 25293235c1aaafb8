/*
 * Enables only when a plugin named EpicFarming is loaded; with no config and no state, disabling
 * has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class EpicFarmingIntegration extends AbstractIntegration {
    public static final String ID = "epicfarming";

    public EpicFarmingIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "EpicFarming";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup means the plugin is absent, and the exception makes enabling fail.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("EpicFarming");
        if (p == null) {
            throw new Exception("EpicFarming not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
