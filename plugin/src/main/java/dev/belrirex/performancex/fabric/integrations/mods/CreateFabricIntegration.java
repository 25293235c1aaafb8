/*
 * Checks first that the mod's main class loads, then reads two flags about contraptions and
 * block-entity throttling and logs their values. Flags come from the integration section when
 * integrationConfig() returns one, otherwise from dotted keys under integrations.create in the
 * root config, and the two getters expose them.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

import java.util.logging.Logger;

/**
 * Create (Create: Fabric) integration: detection and optional config for Create block entities/contraptions.
 */
public final class CreateFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "create";
    private static final Logger LOGGER = Logger.getLogger("PerformanceX");

    /**
     * Root config kept for the fallback lookups, since the integration section may be null.
     */
    private final FabricConfig config;
    private boolean excludeCreateContraptions = true;
    private boolean throttleCreateTileEntities = true;

    public CreateFabricIntegration(FabricConfig config) {
        super(config);
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // Done before reading config, so when the class is missing the flags are not read and keep
        // their previous values, which start at true.
        Class.forName("com.simibubi.create.Create");

        FabricConfig ic = integrationConfig();
        if (ic != null) {
            this.excludeCreateContraptions = ic.getBoolean("exclude_create_contraptions", true);
            this.throttleCreateTileEntities = ic.getBoolean("throttle_create_tile_entities", true);
        } else {
            this.excludeCreateContraptions = config.getBoolean("integrations.create.exclude_create_contraptions", true);
            this.throttleCreateTileEntities = config.getBoolean("integrations.create.throttle_create_tile_entities", true);
        }

        // Reached only when the lookup and both config reads return without throwing, so it shows
        // the values now in effect.
        LOGGER.info("[PerformanceX] Create integration enabled (excludeCreateContraptions=" + excludeCreateContraptions
                + ", throttleCreateTileEntities=" + throttleCreateTileEntities + ")");
    }

    public boolean excludeCreateContraptions() {
        return excludeCreateContraptions;
    }

    public boolean throttleCreateTileEntities() {
        return throttleCreateTileEntities;
    }
}
