/*
 * Requires GKitReloaded to be present when this integration enables, and throws with a not-found
 * message otherwise. It has no settings and keeps no state, so disabling it does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class GKitReloadedIntegration extends AbstractIntegration {

    public static final String ID = "gkitreloaded";

    public GKitReloadedIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "GKitReloaded";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The plugin reference is fetched only for the null test and is dropped afterwards.
        Plugin target = plugin.getServer().getPluginManager().getPlugin("GKitReloaded");
        if (target == null) {
            throw new Exception("GKitReloaded not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
