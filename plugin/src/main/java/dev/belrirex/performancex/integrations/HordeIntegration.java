/*
 * Declares the horde integration: enabling succeeds only when the plugin manager reports a plugin
 * named Horde, and otherwise throws. No state is kept, and disabling is a no-op.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class HordeIntegration extends AbstractIntegration {

    public static final String ID = "horde";
    public HordeIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id() { return ID; }
    @Override public String pluginName() { return "Horde"; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("Horde");
        // The exception leaves onEnable before anything else runs, and there is nothing else to
        // set up.
        if (p == null) throw new Exception("Horde not found");
    }
    @Override protected void onDisable() throws Exception {}
}
