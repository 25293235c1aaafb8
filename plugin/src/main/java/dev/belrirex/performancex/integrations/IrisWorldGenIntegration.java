/*
 * Activates only when a plugin named Iris is loaded, and keeps no state of its own.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class IrisWorldGenIntegration extends AbstractIntegration {

    public static final String ID = "irisworld";

    public IrisWorldGenIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "Iris"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Just validate Iris is present as a plugin
        Plugin p = plugin.getServer().getPluginManager().getPlugin("Iris");
        // The exception leaves onEnable, which is how this class reports that Iris is absent;
        // onDisable has nothing to undo.
        if (p == null) throw new Exception("Iris not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
