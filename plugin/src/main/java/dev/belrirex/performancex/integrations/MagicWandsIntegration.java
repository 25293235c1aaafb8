/*
 * Checks when enabled that a plugin registered as "MagicWands" is loaded, and keeps no references
 * afterwards.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class MagicWandsIntegration extends AbstractIntegration {

    public static final String ID = "magicwands";

    public MagicWandsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MagicWands"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The name lookup is exact, and a null result makes onEnable throw, so the integration
        // only finishes enabling when the dependency is loaded.
        Plugin dependency = plugin.getServer().getPluginManager().getPlugin("MagicWands");
        if (dependency == null) throw new Exception("MagicWands not found");
    }

    @Override protected void onDisable() throws Exception {
    }
}
