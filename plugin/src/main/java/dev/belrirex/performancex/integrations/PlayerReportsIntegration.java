/*
 * Enables only after finding the PlayerReports plugin through the server's plugin manager. It
 * keeps no state, and disabling is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class PlayerReportsIntegration extends AbstractIntegration {

    public static final String ID = "playerreports";

    public PlayerReportsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlayerReports"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("PlayerReports");
        // Throws when the lookup returns null, so the caller of onEnable sees the dependency as
        // missing.
        if (p == null) throw new Exception("PlayerReports not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
