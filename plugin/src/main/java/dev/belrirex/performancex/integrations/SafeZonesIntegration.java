/*
 * Enabling only checks that a plugin named "SafeZones" is loaded and throws an Exception
 * otherwise; with no fields to release, disable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * SafeZones support.
 */
public final class SafeZonesIntegration extends AbstractIntegration {

    /**
     * Identifier returned by id(); the presence check uses the literal from pluginName() instead,
     * so the two must be kept in step by hand.
     */
    public static final String ID = "safezones";

    public SafeZonesIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "SafeZones"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin sz = plugin.getServer().getPluginManager().getPlugin("SafeZones");
        if (sz == null) throw new Exception("SafeZones not found");
    }

    @Override protected void onDisable() throws Exception {}
}
