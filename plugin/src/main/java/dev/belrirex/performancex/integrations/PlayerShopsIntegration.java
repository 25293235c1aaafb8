/*
 * Requires the PlayerShops plugin to be loaded at enable time. Beyond that check it holds no
 * state, and disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class PlayerShopsIntegration extends AbstractIntegration {

    public static final String ID = "playershops";

    public PlayerShopsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlayerShops"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("PlayerShops");
        // A null lookup becomes an exception, which is how onEnable reports the missing plugin.
        if (p == null) throw new Exception("PlayerShops not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
