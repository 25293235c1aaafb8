/*
 * Registers the banksystem integration, whose enable step only checks that a plugin named
 * BankSystem is loaded on the server. Disabling does nothing, and no state is kept between calls.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class BankSystemIntegration extends AbstractIntegration {

    public static final String ID = "banksystem";

    public BankSystemIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "BankSystem"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the exact registered name, so a plugin registered under any other name
        // is not found and enabling throws.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("BankSystem");
        if (p == null) throw new Exception("BankSystem not found");
    }

    @Override
    protected void onDisable() throws Exception {}
}
