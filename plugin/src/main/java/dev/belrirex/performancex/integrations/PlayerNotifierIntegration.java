/*
 * Requires the PlayerNotifier plugin to be registered with the server's plugin manager when
 * enabled. It keeps no state, and disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class PlayerNotifierIntegration extends AbstractIntegration {

    public static final String ID = "playernotifier";

    public PlayerNotifierIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlayerNotifier"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("PlayerNotifier");
        // Throws rather than returning, so the caller of onEnable learns that the dependency is
        // absent.
        if (p == null) throw new Exception("PlayerNotifier not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
