/*
 * Presence-only integration with id "land" for the plugin named Land. It has no state, so it only
 * fails enabling when that plugin is absent.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class LandIntegration extends AbstractIntegration {

    public static final String ID = "land";

    public LandIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Land";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup result means no plugin is registered under this exact name, and enabling
        // throws.
        final Plugin p = this.plugin.getServer().getPluginManager().getPlugin("Land");
        if (p == null) {
            throw new Exception("Land not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // nothing to do
    }
}
