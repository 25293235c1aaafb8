/*
 * Lets the CrashLog plugin be enabled as an integration only when a plugin with that exact name is
 * loaded, and throws if it is missing. It keeps no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CrashLogIntegration extends AbstractIntegration {
    public static final String ID = "crashlog";

    public CrashLogIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CrashLog";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The name literal duplicates pluginName(), so both must be updated together if it
        // changes.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CrashLog");
        if (p == null)
            throw new Exception("CrashLog not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
