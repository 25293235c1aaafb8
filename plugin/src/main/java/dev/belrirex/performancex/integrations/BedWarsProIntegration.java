/*
 * Registers the bedwarspro integration, which on enable only confirms that a plugin named
 * BedWarsPro is present. Disabling does nothing, and there is no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class BedWarsProIntegration extends AbstractIntegration {

    public static final String ID = "bedwarspro";

    public BedWarsProIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "BedWarsPro"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The name must match exactly; a missing plugin yields null, and the thrown Exception
        // stops onEnable.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("BedWarsPro");
        if (p == null) throw new Exception("BedWarsPro not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
