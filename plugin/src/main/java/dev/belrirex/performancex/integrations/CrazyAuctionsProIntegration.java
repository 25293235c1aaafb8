/*
 * Checks only that CrazyAuctionsPro is loaded. The class keeps no fields, so enabling either
 * succeeds quietly or throws.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CrazyAuctionsProIntegration extends AbstractIntegration {

    public static final String ID = "crazyauctionspro";

    public CrazyAuctionsProIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "CrazyAuctionsPro"; }
    @Override public String id() { return ID; }

    @Override protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CrazyAuctionsPro");
        // Throwing here is how a missing plugin reaches whoever called onEnable. onDisable has
        // nothing to undo because nothing was stored.
        if (p == null) throw new Exception("CrazyAuctionsPro not found");
    }

    @Override protected void onDisable() throws Exception {}
}
