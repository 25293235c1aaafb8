/*
 * Acts as a presence check only: enabling requires a loaded plugin named MacroSystem, otherwise
 * onEnable throws; there is no state and nothing to release on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class MacroSystemIntegration extends AbstractIntegration {
    public static final String ID = "macrosystem";

    public MacroSystemIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "MacroSystem"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin target = plugin.getServer().getPluginManager().getPlugin("MacroSystem");
        if (target == null) {
            throw new Exception("MacroSystem not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
