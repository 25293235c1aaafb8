/*
 * Presence-only integration with id "landclaim" for the plugin named LandClaim. Enabling fails
 * when that plugin is not loaded, and nothing is held to release on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class LandClaimIntegration extends AbstractIntegration {

    public static final String ID = "landclaim";

    public LandClaimIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "LandClaim";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the exact registered name; a null result aborts enabling with a "not
        // found" exception.
        final Plugin p = this.plugin.getServer().getPluginManager().getPlugin("LandClaim");
        if (p == null) {
            throw new Exception("LandClaim not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // nothing to do
    }
}
