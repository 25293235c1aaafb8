/*
 * Enables only when a plugin named PartySystem is loaded, and otherwise throws; nothing is cached,
 * registered or read from config.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Integration for the PartySystem plugin.
 */
public final class PartySystemIntegration extends AbstractIntegration {
    public static final String ID = "partysystem";
    public PartySystemIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "PartySystem"; }
    @Override public String id() { return ID; }
    @Override protected void onEnable() throws Exception {
        // This exception is the only failure path, so a normal return from onEnable means the
        // check passed.
        if (plugin.getServer().getPluginManager().getPlugin("PartySystem") == null) {
            throw new Exception("PartySystem not found");
        }
    }
    @Override protected void onDisable() throws Exception {}
}
