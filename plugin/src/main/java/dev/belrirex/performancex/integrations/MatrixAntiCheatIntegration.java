/*
 * Checks when enabled that a plugin registered as "Matrix" is loaded, and keeps no reference to it
 * afterwards.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class MatrixAntiCheatIntegration extends AbstractIntegration {

    public static final String ID = "matrix";

    public MatrixAntiCheatIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "Matrix"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The plugin manager returns null when no plugin by this exact name is loaded, so onEnable
        // throws and enabling does not complete.
        Plugin dependency = plugin.getServer().getPluginManager().getPlugin("Matrix");
        if (dependency == null) throw new Exception("Matrix not found");
    }

    @Override protected void onDisable() throws Exception {
    }
}
