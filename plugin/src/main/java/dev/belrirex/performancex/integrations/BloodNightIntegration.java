/*
 * Holds the protect_blood_night_monsters setting for other code and requires a plugin named
 * BloodNight. onEnable reads the flag, with true as the default, and then throws if the plugin
 * manager has no BloodNight plugin, so the flag is set even when the enable fails.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class BloodNightIntegration extends AbstractIntegration {
    public static final String ID = "bloodnight";

    /**
     * Volatile, so readers on other threads see the value set in onEnable.
     */
    private volatile boolean protectBloodNightMonsters;

    public BloodNightIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "BloodNight";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        this.protectBloodNightMonsters = getConfig().getBoolean("protect_blood_night_monsters", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("BloodNight");
        if (target == null) {
            throw new Exception("BloodNight plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

    public boolean protectBloodNightMonsters() {
        return protectBloodNightMonsters;
    }
}
