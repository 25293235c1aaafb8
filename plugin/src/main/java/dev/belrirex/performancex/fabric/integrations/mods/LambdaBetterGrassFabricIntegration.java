/*
 * Reads one boolean from configuration on enable, confirms the target mod's entry class loads, and
 * exposes the value through a getter. The integration's own section wins over the shared config's
 * dotted key, and disable resets the value to true so later reads see the default.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

import java.util.logging.Logger;

/**
 * Compatibility bridge for LambdaBetterGrass lag-mode behavior.
 */
public final class LambdaBetterGrassFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "lambdabettergrass";
    private static final Logger LOGGER = Logger.getLogger("PerformanceX");

    private final FabricConfig config;
    /**
     * True before enable and after disable; only a configured false changes it.
     */
    private boolean excludeGrassTileEntities = true;

    public LambdaBetterGrassFabricIntegration(FabricConfig config) {
        super(config);
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig integrationCfg = integrationConfig();
        // Example: a section whose key is false gives false, while an absent section falls through
        // to the global key, default true.
        excludeGrassTileEntities = integrationCfg != null
                ? integrationCfg.getBoolean("exclude_grass_tile_entities", true)
                : config.getBoolean("integrations.lambdabettergrass.exclude_grass_tile_entities", true);

        Class.forName("dev.lambdaurora.lambdabg.LambdaBetterGrass");
        LOGGER.info("[PerformanceX] LambdaBetterGrass integration enabled.");
    }

    @Override
    public void disable() {
        super.disable();
        excludeGrassTileEntities = true;
    }

    public boolean excludeGrassTileEntities() {
        return excludeGrassTileEntities;
    }
}
