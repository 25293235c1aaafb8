/*
 * Checks at enable time that a plugin registered as PlotSquaredPro is loaded. The integration
 * holds no state, so disabling it has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class PlotSquaredProIntegration extends AbstractIntegration {

    public static final String ID = "plotsquaredpro";

    public PlotSquaredProIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlotSquaredPro"; }

    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the exact registered name. An absent plugin is reported only through the
        // exception, and the returned Plugin object is not used beyond the null check.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("PlotSquaredPro");
        if (p == null) throw new Exception("PlotSquaredPro not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
