/*
 * Presence-only integration with id "leaderheads" for the plugin named LeaderHeads. Enabling fails
 * when that plugin is not loaded, and disable has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class LeaderHeadsIntegration extends AbstractIntegration {

    public static final String ID = "leaderheads";

    public LeaderHeadsIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "LeaderHeads";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup matches the exact registered name; a null result aborts enabling with a "not
        // found" exception.
        final Plugin p = this.plugin.getServer().getPluginManager().getPlugin("LeaderHeads");
        if (p == null) {
            throw new Exception("LeaderHeads not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // nothing to do
    }
}
