/*
 * Integration that throws on enable unless a plugin named "SimpleFriendSystem" is loaded; it reads
 * no config and keeps no state, so disabling has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Integration with SimpleFriendSystem.
 */
public final class SimpleFriendSystemIntegration extends AbstractIntegration {

    public static final String ID = "simplefriendsystem";

    public SimpleFriendSystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "SimpleFriendSystem";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Bukkit's plugin manager returns null for any name it does not know, so this one
        // comparison is the whole check; the thrown Exception leaves onEnable for its caller.
        if (plugin.getServer().getPluginManager().getPlugin("SimpleFriendSystem") == null) {
            throw new Exception("SimpleFriendSystem not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // no-op
    }
}
