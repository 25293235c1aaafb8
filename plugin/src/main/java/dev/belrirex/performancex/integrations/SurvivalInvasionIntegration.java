/*
 * Registers a hook under the id "survivalinvasion" that stores no state and only verifies during
 * enable that SurvivalInvasion is loaded.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class SurvivalInvasionIntegration extends AbstractIntegration {

    public static final String ID = "survivalinvasion";

    public SurvivalInvasionIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "SurvivalInvasion"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Enable depends only on this lookup. A null result throws, and nothing else is prepared,
        // so there is nothing to undo on disable.
        Plugin p = this.plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (p == null) throw new Exception(pluginName() + " not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
