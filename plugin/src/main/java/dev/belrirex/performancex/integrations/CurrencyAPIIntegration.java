/*
 * Requires CurrencyAPI to be loaded before this integration can enable. No configuration is read,
 * and no reference to the plugin is kept after the check.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CurrencyAPIIntegration extends AbstractIntegration {

    public static final String ID = "currencyapi";

    public CurrencyAPIIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "CurrencyAPI"; }
    @Override public String id() { return ID; }

    @Override protected void onEnable() throws Exception {
        // The returned Plugin is only tested against null and then discarded.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CurrencyAPI");
        if (p == null) throw new Exception("CurrencyAPI not found");
    }

    @Override protected void onDisable() throws Exception {}
}
