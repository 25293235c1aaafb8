/*
 * Confirms during enable that a plugin registered as UltraFriends is loaded, and keeps no state or
 * calls into it afterwards.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class UltraFriendsIntegration extends AbstractIntegration {

    public static final String ID = "ultrafriends";

    public UltraFriendsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "UltraFriends"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the exact registered name; a null result means no such plugin, and the
        // thrown exception ends onEnable.
        if (plugin.getServer().getPluginManager().getPlugin("UltraFriends") == null) {
            throw new Exception("UltraFriends not found");
        }
    }

    @Override protected void onDisable() throws Exception {}
}
