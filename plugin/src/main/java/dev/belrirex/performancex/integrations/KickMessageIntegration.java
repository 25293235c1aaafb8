/*
 * Presence-only integration with id "kickmessage" for the plugin named KickMessage. Enabling fails
 * when that plugin is not loaded, and it keeps no state to release on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class KickMessageIntegration extends AbstractIntegration {

    public static final String ID = "kickmessage";

    public KickMessageIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "KickMessage";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the exact registered name; a null result aborts enabling with a "not
        // found" exception.
        final Plugin p = this.plugin.getServer().getPluginManager().getPlugin("KickMessage");
        if (p == null) {
            throw new Exception("KickMessage not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // nothing to do
    }
}
