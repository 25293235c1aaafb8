/*
 * Only confirms that the PartyManager plugin is loaded when enabled, throwing if it is missing;
 * party data is never read here.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Integration for the PartyManager plugin.
 */
public final class PartyManagerIntegration extends AbstractIntegration {
    public static final String ID = "partymanager";
    public PartyManagerIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "PartyManager"; }
    @Override public String id() { return ID; }
    @Override protected void onEnable() throws Exception {
        // The plugin object returned is not stored, so onDisable has nothing to release.
        if (plugin.getServer().getPluginManager().getPlugin("PartyManager") == null) {
            throw new Exception("PartyManager not found");
        }
    }
    @Override protected void onDisable() throws Exception {}
}
