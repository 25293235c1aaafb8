/*
 * Associates the id "combattagplus" with the plugin named CombatTagPlus; the only work is a
 * presence check when enabled, and onDisable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CombatTagPlusIntegration extends AbstractIntegration {

    public static final String ID = "combattagplus";

    public CombatTagPlusIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CombatTagPlus";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The name must match the loaded plugin's name; a null result throws and enabling fails.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CombatTagPlus");
        if (p == null) {
            throw new Exception("CombatTagPlus not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

}
