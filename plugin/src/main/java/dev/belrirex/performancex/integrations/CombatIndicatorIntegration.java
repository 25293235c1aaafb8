/*
 * Connects the id "combatindicator" to a plugin called CombatIndicator and only checks, when
 * enabled, that it is loaded; no state is kept, so onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CombatIndicatorIntegration extends AbstractIntegration {

    public static final String ID = "combatindicator";

    public CombatIndicatorIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CombatIndicator";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // With no loaded plugin of this name the result is null, which makes enable throw.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CombatIndicator");
        if (p == null) {
            throw new Exception("CombatIndicator not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

}
