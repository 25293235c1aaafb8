/*
 * Checks only that a plugin named AntiAFK is loaded. Enabling throws when the plugin is missing,
 * and no state or API handle is kept, so disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class AntiAFKIntegration extends AbstractIntegration {

    public static final String ID = "antiafk";

    public AntiAFKIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "AntiAFK"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("AntiAFK");
        // A null lookup is the only failure reported.
        if (p == null) throw new Exception("AntiAFK not found");
    }

    @Override
    protected void onDisable() throws Exception { }
}
