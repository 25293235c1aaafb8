/*
 * Checks at enable time that a plugin registered as DisguiseSystem is loaded, and throws when it
 * is not. Nothing is read from config or cached, so disabling has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Presence integration for DisguiseSystem.
 */
public final class DisguiseSystemIntegration extends AbstractIntegration {

    public static final String ID = "disguisesystem";

    public DisguiseSystemIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "DisguiseSystem";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The plugin manager returns null for a name that is not registered, which is the only
        // failure case here.
        if (plugin.getServer().getPluginManager().getPlugin("DisguiseSystem") == null) {
            throw new Exception("DisguiseSystem not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // No persistent state to clean up.
    }
}
