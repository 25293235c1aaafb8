/*
 * Registers GlitchHunter as an optional integration without state. onEnable fetches the plugin by
 * exact name and throws if it is not loaded, and onDisable does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

// GlitchHunter — enabling only checks that the plugin is installed.
public final class GlitchHunterIntegration extends AbstractIntegration {

    public static final String ID = "glitchhunter";

    public GlitchHunterIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "GlitchHunter"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin dependency = plugin.getServer().getPluginManager().getPlugin("GlitchHunter");
        // The fetched Plugin is checked only for null and then dropped. Presence is all this
        // integration needs.
        if (dependency == null) throw new Exception("GlitchHunter not found");
    }

    @Override
    protected void onDisable() throws Exception { /* nothing to release */ }
}
