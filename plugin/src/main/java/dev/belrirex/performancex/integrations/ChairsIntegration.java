/*
 * Reads protect_chair_entities, defaulting to true, and then requires the Chairs plugin to be
 * loaded, throwing otherwise. The flag is exposed through protectChairEntities, and disabling
 * leaves it untouched.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Chairs integration — protect chair entities.
 */
public final class ChairsIntegration extends AbstractIntegration {

    public static final String ID = "chairs";

    /**
     * False until onEnable runs; after that it holds the configured value, with true when the key
     * is absent.
     */
    private volatile boolean protectChairEntities;

    public ChairsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "Chairs"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Assigned before the plugin lookup, so a failed enable still leaves the configured value
        // in place.
        protectChairEntities = getConfig().getBoolean("protect_chair_entities", true);

        Plugin target = plugin.getServer().getPluginManager().getPlugin("Chairs");
        if (target == null) throw new Exception("Chairs plugin not found");
    }

    @Override protected void onDisable() throws Exception { /* nothing to unwrap */ }

    public boolean protectChairEntities() { return protectChairEntities; }
}
