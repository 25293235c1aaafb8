/*
 * Reads two entity settings, then confirms the mod's class loads and logs success; getters expose
 * the settings and disable resets them. Settings come from the integration section when
 * integrationConfig() returns one, otherwise from full dotted keys under integrations.cobblemon in
 * the root config.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

import java.util.logging.Logger;

/**
 * Cobblemon integration: detection and optional config for Cobblemon entities.
 */
public final class CobblemonFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "cobblemon";
    private static final Logger LOGGER = Logger.getLogger("PerformanceX");

    /**
     * Root config kept for the fallback lookups, since the integration section may be null.
     */
    private final FabricConfig config;
    private boolean protectCobblemonEntities = true;
    /**
     * -1 is both the starting value and the lookup default, and disable puts it back.
     */
    private int maxCobblemonPerPlayer = -1;

    public CobblemonFabricIntegration(FabricConfig config) {
        super(config);
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig ic = integrationConfig();
        if (ic != null) {
            this.protectCobblemonEntities = ic.getBoolean("protect_cobblemon_entities", true);
            this.maxCobblemonPerPlayer = ic.getInt("max_cobblemon_per_player", -1);
        } else {
            this.protectCobblemonEntities = config.getBoolean("integrations.cobblemon.protect_cobblemon_entities", true);
            this.maxCobblemonPerPlayer = config.getInt("integrations.cobblemon.max_cobblemon_per_player", -1);
        }

        // Runs after the settings are stored, so they hold the configured values even when this
        // throws; the log line below runs only on success.
        Class.forName("com.cobblemon.mod.common.Cobblemon");
        LOGGER.info("[PerformanceX] Cobblemon integration enabled.");
    }

    @Override
    public void disable() {
        super.disable();
        // Restores both fields to their initial values after the superclass's disable logic.
        protectCobblemonEntities = true;
        maxCobblemonPerPlayer = -1;
    }

    public boolean protectCobblemonEntities() {
        return protectCobblemonEntities;
    }

    public int maxCobblemonPerPlayer() {
        return maxCobblemonPerPlayer;
    }
}
