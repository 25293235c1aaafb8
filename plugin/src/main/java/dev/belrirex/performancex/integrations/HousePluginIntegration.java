/*
 * Enables the houseplugin integration by first reading a protect_house_entities flag from its
 * config and then requiring a loaded plugin named HousePlugin. Other code reads the flag through
 * protectHouseEntities().
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class HousePluginIntegration extends AbstractIntegration {

    public static final String ID = "houseplugin";

    /**
     * Declared volatile so a value written during onEnable is visible to readers on other threads;
     * it defaults to true when the key is absent.
     */
    private volatile boolean protectHouseEntities;

    public HousePluginIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id() { return ID; }
    @Override public String pluginName() { return "HousePlugin"; }

    @Override
    protected void onEnable() throws Exception {
        // The flag is read before the plugin check, so it holds the configured value even if
        // enabling then throws.
        protectHouseEntities = getConfig().getBoolean("protect_house_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("HousePlugin");
        if (target == null) throw new Exception("HousePlugin plugin not found");
    }
    @Override protected void onDisable() throws Exception {}

    public boolean protectHouseEntities() { return protectHouseEntities; }
}
