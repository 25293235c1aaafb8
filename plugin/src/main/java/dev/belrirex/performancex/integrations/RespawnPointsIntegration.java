/*
 * Checks at enable time that a plugin registered as RespawnPoints is present, and does nothing
 * else. No fields, listeners or reflection are involved, which is why onDisable is left empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class RespawnPointsIntegration extends AbstractIntegration {

    public static final String ID = "respawnpoints";

    public RespawnPointsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "RespawnPoints"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin target = plugin.getServer().getPluginManager().getPlugin("RespawnPoints");
        // A null lookup result turns into an exception out of onEnable; the found plugin reference
        // is discarded after the check.
        if (target == null) throw new Exception("RespawnPoints not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
