/*
 * Presence-only integration: enabling looks up a server plugin under the name pluginName() returns
 * and throws if none is registered. It reads no config and keeps no state, and disabling does
 * nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class VoxelSnifferIntegration extends AbstractIntegration {

    public static final String ID = "voxelsniffer";

    public VoxelSnifferIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "VoxelSniffer";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (p == null) throw new Exception(pluginName() + " not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
