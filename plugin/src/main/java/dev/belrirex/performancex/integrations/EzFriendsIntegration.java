/*
 * Enables the EzFriends integration only when the plugin manager finds a plugin registered as
 * EzFriends and throws an Exception otherwise; it reads no config and keeps no state, so onDisable
 * is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class EzFriendsIntegration extends AbstractIntegration {
    public static final String ID = "ezfriends";
    public EzFriendsIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "EzFriends"; }
    @Override public String id() { return ID; }
    @Override protected void onEnable() throws Exception {
        if (plugin.getServer().getPluginManager().getPlugin("EzFriends") == null) throw new Exception("EzFriends not found");
    }
    @Override protected void onDisable() throws Exception {}
}
