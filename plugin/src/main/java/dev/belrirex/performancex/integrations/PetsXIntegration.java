/*
 * Confirms during enable that a plugin registered as PetsX is loaded, and throws an exception
 * otherwise. It keeps no state, and disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration detecting the {@code PetsX} plugin.
 */
public final class PetsXIntegration extends AbstractIntegration {
    public static final String ID = "petsx";

    public PetsXIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PetsX"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the exact registered name, so it must match the string returned by
        // pluginName().
        Plugin target = plugin.getServer().getPluginManager().getPlugin("PetsX");
        if (target == null) throw new Exception("PetsX not found");
    }

    @Override protected void onDisable() throws Exception {}
}
