/*
 * Verifies at enable time that the PlayerPointsPro plugin is registered with the server. It keeps
 * no state, and disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class PlayerPointsProIntegration extends AbstractIntegration {

    public static final String ID = "playerpointspro";

    public PlayerPointsProIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlayerPointsPro"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("PlayerPointsPro");
        // Throwing here is the only way this integration reports that its dependency is absent.
        if (p == null) throw new Exception("PlayerPointsPro not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
