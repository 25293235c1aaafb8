/*
 * Ties GestureAPI into the integration set with no fields beyond its key. onEnable looks the
 * plugin up by name and throws when it is absent, and onDisable is empty because nothing was
 * acquired.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * GestureAPI — enabling only checks that the plugin is installed.
 */
public final class GestureAPIIntegration extends AbstractIntegration {

    public static final String ID = "gestureapi";

    public GestureAPIIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override
    public String pluginName() {
        return "GestureAPI";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin dependency = plugin.getServer().getPluginManager().getPlugin("GestureAPI");
        // The lookup result is used only for this null check. The reference is neither stored nor
        // called.
        if (dependency == null) throw new Exception("GestureAPI not found");
    }

    @Override
    protected void onDisable() throws Exception {
        // Nothing to unbind
    }
}
