/*
 * Integration that reads one protection option on enable and requires a loaded plugin named
 * "SiegeWar", throwing otherwise. Other code reads the option through protectSiegeEntities().
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with SiegeWar.
 */
public final class SiegeWarIntegration extends AbstractIntegration {

    public static final String ID = "siegewar";

    /**
     * Has no initializer, so it reads false until onEnable runs; after that, config supplies it,
     * with true when the key is absent.
     */
    private volatile boolean protectSiegeEntities;

    public SiegeWarIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "SiegeWar";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The option is set before the presence check, so even a failed enable leaves the
        // configured value in place.
        protectSiegeEntities = getConfig().getBoolean("protect_siege_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("SiegeWar");
        if (target == null) {
            throw new Exception("SiegeWar plugin not found");
        }
    }

    /**
     * The flag is not cleared on disable, so it keeps its last value.
     */
    @Override
    protected void onDisable() throws Exception {
        // no-op
    }

    public boolean protectSiegeEntities() {
        return protectSiegeEntities;
    }
}
