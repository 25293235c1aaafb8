/*
 * Treats the TABReloaded integration as available only when the server's plugin manager finds a
 * plugin registered under that exact name. Enabling loads nothing and keeps no state, so there is
 * nothing to release on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Optional integration marker for **TABReloaded**. Enabling only requires the
 * plugin to be loaded; no API wrapper is exposed.
 */
public final class TABReloadedIntegration extends AbstractIntegration {

    public static final String ID = "tabreloaded";

    public TABReloadedIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TABReloaded";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        final Plugin p = this.plugin.getServer().getPluginManager().getPlugin("TABReloaded");
        // Absence can only be reported by throwing, because onEnable returns nothing; a plugin
        // under a different name counts as absent.
        if (p == null) throw new Exception("TABReloaded not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
