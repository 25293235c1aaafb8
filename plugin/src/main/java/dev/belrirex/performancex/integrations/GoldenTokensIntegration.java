/*
 * Registers GoldenTokens with no state of its own. Enabling asks the plugin manager for that exact
 * name and throws if nothing is loaded, and disabling releases nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

// GoldenTokens — enabling only checks that the plugin is installed.
public final class GoldenTokensIntegration extends AbstractIntegration {

    public static final String ID = "goldentokens";

    public GoldenTokensIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "GoldenTokens"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin dependency = plugin.getServer().getPluginManager().getPlugin("GoldenTokens");
        // getPlugin yields null for an unloaded name, making this the single failure path of
        // onEnable.
        if (dependency == null) throw new Exception("GoldenTokens not found");
    }

    @Override
    protected void onDisable() throws Exception { /* nothing to release */ }
}
