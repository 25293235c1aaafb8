/*
 * Reads two settings, one for brewing-entity protection and one for cauldron tile-entity
 * exclusion, and then requires a plugin registered as "BreweryX". Both flags are written before
 * the presence check, so they keep their configured values even when enable throws. Callers read
 * them through the two accessors.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration: BreweryX
 *
 * Reads the brewing-entity and cauldron tile-entity settings and verifies
 * that the BreweryX plugin is installed.
 */
public final class BreweryXIntegration extends AbstractIntegration {

    public static final String ID = "breweryx";

    /**
     * Volatile, like the field below, so that values written by onEnable are visible to readers on
     * other threads. Both are false until onEnable runs.
     */
    private volatile boolean protectBrewingEntities;
    private volatile boolean excludeCauldronTileEntities;

    public BreweryXIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "BreweryX"; }
    @Override public String id()        { return ID; }

    @Override
    protected void onEnable() throws Exception {
        protectBrewingEntities       = getConfig().getBoolean("protect_brewing_entities", true);
        // Both reads pass true as the fallback, so each behaviour is on unless the config turns it
        // off.
        excludeCauldronTileEntities  = getConfig().getBoolean("exclude_cauldron_tile_entities", true);
        // A null result from getPlugin means BreweryX is not registered, and enable then fails
        // with an Exception.
        Plugin bx = plugin.getServer().getPluginManager().getPlugin("BreweryX");
        if (bx == null) throw new Exception("BreweryX plugin not found");
    }

    @Override protected void onDisable() throws Exception { }

    /**
     * Both accessors return only the stored settings and make no check that BreweryX is installed.
     */
    public boolean isProtectBrewingEntities()       { return protectBrewingEntities; }
    public boolean isExcludeCauldronTileEntities()   { return excludeCauldronTileEntities; }
}
