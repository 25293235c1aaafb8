/*
 * Enables only when EmoteSystem is registered with the plugin manager; it keeps no state, so
 * disabling has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class EmoteSystemIntegration extends AbstractIntegration {
    public static final String ID = "emotesystem";

    public EmoteSystemIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "EmoteSystem";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the exact plugin name; a missing plugin fails enabling with an
        // exception.
        if (plugin.getServer().getPluginManager().getPlugin("EmoteSystem") == null) {
            throw new Exception("EmoteSystem not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
