/*
 * Adds GeyserMC as a presence-only integration with no fields to manage. onEnable asks the plugin
 * manager for GeyserMC by name and throws if it is missing, and onDisable has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

// GeyserMC — enabling only checks that the plugin is installed.
public final class GeyserMCIntegration extends AbstractIntegration {

    public static final String ID = "geysermc";

    public GeyserMCIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "GeyserMC"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin dependency = plugin.getServer().getPluginManager().getPlugin("GeyserMC");
        // A null result means no plugin registered as GeyserMC is loaded, which makes the enable
        // fail here.
        if (dependency == null) throw new Exception("GeyserMC not found");
    }

    @Override
    protected void onDisable() throws Exception { /* nothing to release */ }
}
