/*
 * Reads the protect_celestial_entities flag, defaulting to true, then confirms that the Celestial
 * plugin is loaded, throwing if it is not. Callers read the flag through protectCelestialEntities.
 * onDisable releases nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Celestial integration — protect celestial entities.
 */
public final class CelestialIntegration extends AbstractIntegration {

    public static final String ID = "celestial";

    /**
     * Stays false until onEnable reads the config, even though the config default is true.
     */
    private volatile boolean protectCelestialEntities;

    public CelestialIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "Celestial"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The flag is read before the presence check, so it is already set even when onEnable then
        // throws.
        protectCelestialEntities = getConfig().getBoolean("protect_celestial_entities", true);

        Plugin target = plugin.getServer().getPluginManager().getPlugin("Celestial");
        if (target == null) throw new Exception("Celestial plugin not found");
    }

    @Override protected void onDisable() throws Exception { /* nothing to unwrap */ }

    public boolean protectCelestialEntities() { return protectCelestialEntities; }
}
