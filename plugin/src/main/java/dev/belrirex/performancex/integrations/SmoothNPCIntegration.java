/*
 * Ties this integration to one other server plugin: enabling only confirms that plugin is loaded,
 * and there is no state or setting to read or clear.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class SmoothNPCIntegration extends AbstractIntegration {

    public static final String ID = "smoothnpc";

    public SmoothNPCIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "SmoothNPC";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The literal matches pluginName(), and PluginManager.getPlugin returns null when no
        // loaded plugin has that name, so onEnable throws.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("SmoothNPC");
        if (p == null) {
            throw new Exception("SmoothNPC not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
