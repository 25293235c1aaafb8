/*
 * Confirms on enable that the OwnedAreas plugin is loaded and does nothing else; it keeps no
 * fields beyond its constant id.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration for the OwnedAreas plugin.
 */
public final class OwnedAreasIntegration extends AbstractIntegration {
    public static final String ID = "ownedareas";
    public OwnedAreasIntegration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "OwnedAreas"; }
    @Override public String id() { return ID; }
    @Override protected void onEnable() throws Exception {
        // getPlugin returns null when no plugin by this name is loaded, and the next line turns
        // that into an exception.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("OwnedAreas");
        if (p == null) throw new Exception("OwnedAreas not found");
    }
    @Override protected void onDisable() throws Exception {}
}
