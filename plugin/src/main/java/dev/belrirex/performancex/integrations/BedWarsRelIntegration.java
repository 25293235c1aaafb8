/*
 * Registers the bedwarsrel integration, whose enable step only checks that the BedWarsRel plugin
 * is loaded. Disabling is a no-op, and nothing is stored.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class BedWarsRelIntegration extends AbstractIntegration {

    public static final String ID = "bedwarsrel";

    public BedWarsRelIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "BedWarsRel"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Lookup is by exact registered name; a null result throws, ending onEnable with nothing
        // else set up.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("BedWarsRel");
        if (p == null) throw new Exception("BedWarsRel not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
