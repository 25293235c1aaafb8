/*
 * Confirms during enable that a plugin registered as UltraCustomizer is loaded, and keeps no state
 * or calls into it afterwards.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class UltraCustomizerIntegration extends AbstractIntegration {

    public static final String ID = "ultracustomizer";

    public UltraCustomizerIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "UltraCustomizer"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the exact registered name; a null result means no such plugin, and the
        // thrown exception ends onEnable.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("UltraCustomizer");
        if (p == null) throw new Exception("UltraCustomizer not found");
    }

    @Override protected void onDisable() throws Exception {}
}
