/*
 * Ties enabling to a plugin named "LeagueSystem" being registered with the server's plugin
 * manager, and fails with an exception otherwise. No other setup is done, so disabling keeps no
 * state to clear.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class LeagueSystemIntegration extends AbstractIntegration {

    public static final String ID = "leaguesystem";

    public LeagueSystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "LeagueSystem";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("LeagueSystem");
        // The found instance goes unused beyond this check. Only its presence decides whether
        // onEnable completes or throws.
        if (target == null) {
            throw new Exception("LeagueSystem not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
