/*
 * Maps the id "combatlogger" to the plugin named CombatLogger; enabling only confirms that plugin
 * is loaded, and disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CombatLoggerIntegration extends AbstractIntegration {

    public static final String ID = "combatlogger";

    public CombatLoggerIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CombatLogger";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // getPlugin gives null when CombatLogger is not loaded; the exception then fails the
        // enable step instead of letting it finish.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CombatLogger");
        if (p == null) {
            throw new Exception("CombatLogger not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

}
