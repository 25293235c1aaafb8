/*
 * Reads a booster-entity protection flag and then requires a plugin registered as "Boosters". The
 * flag is stored before the presence check, so it keeps its configured value even if enable
 * throws. Callers read it through protectBoosterEntities().
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration: Boosters
 *
 * Reads the "protect_booster_entities" setting and verifies that the
 * Boosters plugin is installed.
 */
public final class BoostersIntegration extends AbstractIntegration {

    public static final String ID = "boosters";

    /**
     * Volatile so that a value written in onEnable is visible to readers on other threads. It is
     * false before onEnable runs.
     */
    private volatile boolean protectBoosterEntities;

    public BoostersIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "Boosters"; }
    @Override public String id()        { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // true is the fallback handed to getBoolean, so protection is on unless the config turns
        // it off.
        protectBoosterEntities = getConfig().getBoolean("protect_booster_entities", true);
        Plugin bo = plugin.getServer().getPluginManager().getPlugin("Boosters");
        if (bo == null) throw new Exception("Boosters plugin not found");
    }

    @Override protected void onDisable() throws Exception { }

    /**
     * Returns only the stored setting and makes no check that Boosters is installed.
     */
    public boolean protectBoosterEntities() { return protectBoosterEntities; }
}
