/*
 * Requires a plugin registered as PlayerFriends when enabling, and throws if it is missing. It
 * holds no state, and disable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Integration detecting the {@code PlayerFriends} plugin.
 */
public final class PlayerFriendsIntegration extends AbstractIntegration {
    public static final String ID = "playerfriends";

    public PlayerFriendsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlayerFriends"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup result is tested inline, since only its presence matters.
        if (plugin.getServer().getPluginManager().getPlugin("PlayerFriends") == null)
            throw new Exception("PlayerFriends not found");
    }

    @Override protected void onDisable() throws Exception {}
}
