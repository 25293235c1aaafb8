/*
 * Reads a protection flag from this integration's config and then requires a plugin registered as
 * "Boost". The flag is assigned before the presence check, so it holds the configured value even
 * when enable throws. Callers read the flag through protectBoostEntities().
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration: Boost
 *
 * Reads the "protect_boost_entities" setting and verifies that the Boost
 * plugin is installed.
 */
public final class BoostIntegration extends AbstractIntegration {

    public static final String ID = "boost";

    /**
     * Because the field is volatile, other threads see the value most recently written by
     * onEnable. It is false until onEnable runs.
     */
    private volatile boolean protectBoostEntities;

    public BoostIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "Boost"; }
    @Override public String id()        { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // true is passed as the fallback, so the flag comes out enabled unless the config sets it
        // otherwise.
        protectBoostEntities = getConfig().getBoolean("protect_boost_entities", true);
        Plugin boost = plugin.getServer().getPluginManager().getPlugin("Boost");
        if (boost == null) throw new Exception("Boost plugin not found");
    }

    @Override protected void onDisable() throws Exception { }

    /**
     * Reports only the stored setting. It does not check whether the Boost plugin is present.
     */
    public boolean protectBoostEntities() { return protectBoostEntities; }
}
