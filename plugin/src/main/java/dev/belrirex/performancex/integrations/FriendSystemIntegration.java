/*
 * Acts as a presence check for FriendSystem only: onEnable throws when the plugin manager has no
 * plugin by that name. Nothing is configured, stored or cleaned up.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class FriendSystemIntegration extends AbstractIntegration {

    public static final String ID = "friendsystem";

    public FriendSystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "FriendSystem";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup result is tested inline and never stored, so this class holds no reference to
        // FriendSystem.
        if (plugin.getServer().getPluginManager().getPlugin("FriendSystem") == null) {
            throw new Exception("FriendSystem not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
