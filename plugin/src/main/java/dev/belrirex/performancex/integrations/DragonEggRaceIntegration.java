/*
 * Reads a protect_race_entities flag (default true) and requires DragonEggRace to be loaded.
 * Cleanup code can then ask protectRaceEntities whether that plugin's race entities must be left
 * alone.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration for DragonEggRace.
 */
public final class DragonEggRaceIntegration extends AbstractIntegration {

    public static final String ID = "dragoneggrace";

    /** Whether race entities should be protected from cleanup. */
    private volatile boolean protectRaceEntities;

    public DragonEggRaceIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "DragonEggRace";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Stored before the presence check, so the config value is applied even if the exception
        // below ends enabling.
        this.protectRaceEntities = getConfig().getBoolean("protect_race_entities", true);
        final Plugin target =
                plugin.getServer().getPluginManager().getPlugin("DragonEggRace");
        if (target == null) {
            throw new Exception("DragonEggRace plugin not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // No-op
    }

    /**
     * Returns false before any enable, since the field itself starts false. onDisable keeps the
     * last value.
     */
    public boolean protectRaceEntities() {
        return this.protectRaceEntities;
    }
}
