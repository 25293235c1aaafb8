/*
 * Verifies the TrailGUI plugin is loaded: onEnable fetches it by pluginName() from the server's
 * plugin manager and throws if the result is null; nothing is retained, so onDisable has no work.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with the TrailGUI plugin.
 */
public final class TrailGuiIntegration extends AbstractIntegration {

    public static final String ID = "trailgui";

    public TrailGuiIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        // Differs in case from the class name; the lookup uses this string.
        return "TrailGUI";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (p == null) {
            throw new Exception(pluginName() + " not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
