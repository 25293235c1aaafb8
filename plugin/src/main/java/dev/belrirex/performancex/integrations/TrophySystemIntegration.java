/*
 * Checks on enable that the "TrophySystem" plugin is registered and throws when it is not; there
 * are no fields or hooks, so disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.PluginManager;

public final class TrophySystemIntegration extends AbstractIntegration {

    public static final String ID = "trophysystem";

    public TrophySystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "TrophySystem"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        PluginManager pm = plugin.getServer().getPluginManager();
        // Throwing is the only way this class reports the absence. Callers of onEnable decide what
        // happens next.
        if (pm.getPlugin("TrophySystem") == null) {
            throw new Exception("TrophySystem not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
