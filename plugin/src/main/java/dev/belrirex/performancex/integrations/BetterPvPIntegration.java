/*
 * Registers the betterpvp integration, whose enable step only confirms that the BetterPvP plugin
 * is present. Disabling is a no-op, and nothing is kept.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class BetterPvPIntegration extends AbstractIntegration {

    public static final String ID = "betterpvp";

    public BetterPvPIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "BetterPvP"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The name must match exactly; a null result throws, so onEnable does no further setup.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("BetterPvP");
        if (p == null) throw new Exception("BetterPvP not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
